/*
 * Drives a place-suggestion dropdown whose Filter looks at each typed text and takes one of two
 * paths. Text containing a known map link is parsed for latitude and longitude, which go to
 * PlaceListener.onPlaceSearchLink. Any other text is sent as a business search near the device's
 * stored coordinates, and the parsed places go to onPlaceSearch. Search results live in
 * resultList, which getView, getCount and getItem read directly, so the rows shown are whatever
 * the last filtering pass left there. performFiltering runs on the Filter's worker thread, so the
 * network call and both listener callbacks happen off the main thread, while publishResults only
 * notifies observers.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.bean.Place;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.DataParser;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BusinessAutoCompleteAdapter extends ArrayAdapter<Place> implements
		Filterable {
	private Context mContext;
	private static final String TAG = BusinessAutoCompleteAdapter.class
			.getSimpleName();
	/**
	 * Written by the filter and read by the view methods; every recognised link sets it to null,
	 * and a failed search also leaves it null.
	 */
	private ArrayList<Place> resultList;
	/**
	 * Category sent with every search URL; it stays empty until settype is called, and a change
	 * affects only searches started afterwards.
	 */
	private String type = "";
	private ViewHolderItem mHolder;
	private PlaceListener placeListener;
	/**
	 * When false, the filter reports a count of 0 even when results exist, so publishResults
	 * always invalidates rather than refreshing; the listener still receives the list.
	 */
	private boolean isListAutocomplete;

	public BusinessAutoCompleteAdapter(Context context, int textViewResourceId,
			PlaceListener placeListener, boolean isListAutocomplete) {
		super(context, textViewResourceId);

		mContext = context;
		LayoutInflater.from(context);
		this.placeListener = placeListener;
		this.isListAutocomplete = isListAutocomplete;
		try {
			URLEncoder.encode("+", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ExceptionHandler.printStackTrace(e);
		}

	}

	public void settype(String type) {
		this.type = type;

	}

	/**
	 * @return the resultList
	 */
	public ArrayList<Place> getResultList() {
		return this.resultList;
	}

	/**
	 * @param resultList
	 *            the resultList to set
	 */
	public void setResultList(ArrayList<Place> resultList) {
		this.resultList = resultList;
	}

	/**
	 * Rows are inflated once and their holder is kept in the view tag, and recycled rows take the
	 * holder back from the tag, so the tag must hold PlaceAdapter's holder class. Any error while
	 * reading resultList at this position is logged, and the row is returned with its previous
	 * text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutView = convertView;
		PlaceAdapter.ViewHolderItem holder;
		if (convertView == null) {
			holder = new PlaceAdapter.ViewHolderItem();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layoutView = inflater.inflate(R.layout.location_item_xml, parent,
					false);

			holder.loc_name = (TextView) layoutView.findViewById(R.id.loc_name);
			holder.loc_address = (TextView) layoutView
					.findViewById(R.id.loc_address);

			layoutView.setTag(holder);
		}

		else {
			holder = (PlaceAdapter.ViewHolderItem) convertView.getTag();
		}
		try {
			holder.loc_name
					.setText(resultList.get(position).getName());
			holder.loc_address.setText(resultList.get(position)
					.getFormattendAddress());

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return layoutView;
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Place getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				try {
					if (constraint != null) {
						if (constraint.toString().contains(
								"https://www.google.co.in/maps/place/")) {

							// Clearing the results on a link makes the reported count 0, so the
							// dropdown is invalidated rather than showing stale places.
							resultList = null;
							String currentUrl = constraint.toString();
							int startIndex = currentUrl
									.indexOf("https://www.google.co.in/maps/place/")
									+ ("https://www.google.co.in/maps/place/")
											.length();
							if (startIndex < currentUrl.length()) {
								try {
									currentUrl = currentUrl
											.substring(startIndex);
									// Coordinates sit between "/@" and the next "/":
									// "Cafe/@12.97,77.59,17z/data" becomes "12.97,77.59,17z/data",
									// then "12.97,77.59,17z/", which splits into "12.97" and
									// "77.59". If no "/" follows, the kept part is empty and
									// indexing the split fails inside the inner catch.
									startIndex = currentUrl.indexOf("/@");
									if (startIndex < currentUrl.length()) {
										currentUrl.substring(0, startIndex);
										currentUrl = currentUrl
												.substring(startIndex + 2);
										currentUrl = currentUrl
												.substring(
														0,
														currentUrl
																.indexOf("/") + 1);
										String[] poisitonStr = currentUrl
												.split(",");
										try {
											placeListener
													.onPlaceSearchLink(
															poisitonStr[0],
															poisitonStr[1]);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (constraint.toString().contains(
								"https://www.google.co.in/maps/search/")) {
							// Search links carry their coordinates after "/@" just like place
							// links and are cut the same way.
							resultList = null;
							String currentUrl = constraint.toString();
							int startIndex = currentUrl
									.indexOf("https://www.google.co.in/maps/search/")
									+ ("https://www.google.co.in/maps/search/")
											.length();
							if (startIndex < currentUrl.length()) {
								try {
									currentUrl = currentUrl
											.substring(startIndex);
									startIndex = currentUrl.indexOf("/@");
									if (startIndex < currentUrl.length()) {
										currentUrl.substring(0, startIndex);
										currentUrl = currentUrl
												.substring(startIndex + 2);
										currentUrl = currentUrl
												.substring(
														0,
														currentUrl
																.indexOf("/") + 1);
										String[] poisitonStr = currentUrl
												.split(",");
										try {
											placeListener
													.onPlaceSearchLink(
															poisitonStr[0],
															poisitonStr[1]);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (constraint.toString().contains(
								"https://maps.google.com/?q=")) {
							resultList = null;
							String currentUrl = constraint.toString();
							// Here the coordinates directly follow the key as "lat,lng", and
							// getAddress splits them.
							getAddress(currentUrl,
									"https://maps.google.com/?q=", ",");

						} else if (constraint.toString().contains(
								"https://maps.google.com/maps?q=loc:")) {
							resultList = null;
							String currentUrl = constraint.toString();
							getAddress(currentUrl,
									"https://maps.google.com/maps?q=loc:", ",");
						} else if (constraint.toString().contains(
								"https://maps.google.com/maps?")
								&& constraint.toString().contains("&q=")) {
							try {
								resultList = null;
								String currentUrl = constraint.toString();
								// The value after "&q=" may be "lat,lng" or "lat+lng", possibly
								// followed by other "&" parameters.
								int startIndex = currentUrl.indexOf("&q=")
										+ ("&q=").length();
								if (startIndex > 0
										&& startIndex < currentUrl.length()) {
									try {
										currentUrl = currentUrl
												.substring(startIndex);
										String[] poisitonStr = currentUrl
												.split(",");
										if (poisitonStr != null
												&& poisitonStr.length > 0
												&& poisitonStr[0]
														.contains("+")) {
											String[] ampParts = poisitonStr[0]
													.split("&");
											if (ampParts != null && ampParts.length > 0
													&& ampParts[0].contains("+")) {
												// "+" is swapped for "#@" before splitting because
												// String.split takes a regular expression, in which
												// "+" is a quantifier. Example: "12.9+77.5&z=5"
												// splits on "&" to "12.9+77.5", which becomes
												// "12.9#@77.5" and then "12.9" and "77.5".
												ampParts[0] = ampParts[0].replace("+",
														"#@");
												String[] poisitonStr1 = ampParts[0]
														.split("#@");
												placeListener
														.onPlaceSearchLink(
																poisitonStr1[0],
																poisitonStr1[1]);
											} else {
												poisitonStr[0] = poisitonStr[0]
														.replace("+", "#@");
												String[] poisitonStr1 = poisitonStr[0]
														.split("#@");
												placeListener
														.onPlaceSearchLink(
																poisitonStr1[0],
																poisitonStr1[1]);
											}
										} else if (poisitonStr != null
												&& poisitonStr.length > 0) {
											try {
												placeListener
														.onPlaceSearchLink(
																poisitonStr[0],
																poisitonStr[1]);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else if (poisitonStr == null
												|| poisitonStr.length <= 0) {
											currentUrl = currentUrl.replace(
													"+", "#@");
											String[] poisitonStr1 = currentUrl
													.split("#@");
											if (poisitonStr1 != null
													&& poisitonStr1.length > 1) {
												try {
													placeListener
															.onPlaceSearchLink(
																	poisitonStr1[0],
																	poisitonStr1[1]);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Network search that blocks this worker thread until the response is
							// downloaded and parsed; it returns null when the URL or the
							// connection fails.
							resultList = autocomplete(constraint.toString());

							if (placeListener != null)
								placeListener.onPlaceSearch(resultList);
						}
						filterResults.values = resultList;

						// In publishResults, count rather than values decides whether the dropdown
						// refreshes; links always give 0 because resultList was cleared.
						if (isListAutocomplete && resultList != null) {
							filterResults.count = resultList.size();
						} else
							filterResults.count = 0;

					} else {

						// A null constraint, as when the filter is cleared, tells the listener
						// there are no results but leaves resultList and the count untouched, so
						// the dropdown is invalidated.
						if (placeListener != null)
							placeListener.onPlaceSearch(null);
					}
					return filterResults;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// A positive count redraws the rows from resultList; anything else, including null
				// results, tells the view the data is no longer valid.
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

			}
		};
		return filter;
	}

	/**
	 * Cuts the text after addressKey, splits it on seperatorKey (which split treats as a regular
	 * expression), and sends the first two pieces to the listener. Example: key "?q=" on
	 * "...?q=12.97,77.59" sends "12.97" and "77.59". Trailing text after the second piece, such as
	 * "&z=5", stays in the longitude. With fewer than two pieces the error is logged and nothing
	 * is sent.
	 */
	public void getAddress(String currentUrl, String addressKey,
			String seperatorKey) {
		String latitude = "";
		String longitude = "";
		try {
			int startIndex = currentUrl.indexOf(addressKey);
			if (startIndex < currentUrl.length()) {
				startIndex += (addressKey).length();
				currentUrl = currentUrl.substring(startIndex);
				currentUrl = currentUrl.trim();
				String[] posData = currentUrl.split(seperatorKey);
				try {
					latitude = posData[0];
					longitude = posData[1];
					placeListener.onPlaceSearchLink(latitude, longitude);

				} catch (Exception e) {
					ExceptionHandler.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
	}

	public static class ViewHolderItem {
		TextView loc_name;
		TextView loc_address;
	}

	/**
	 * Builds the search URL from type, the typed text, and the device latitude and longitude,
	 * which SessionPrefManager keeps as strings. Double.parseDouble throws if either is missing or
	 * non-numeric, and that exception propagates to performFiltering's catch. DataParser parses
	 * the downloaded body into places; URL or connection errors are logged and yield null.
	 */
	private ArrayList<Place> autocomplete(String input) {
		StringBuilder jsonResults = new StringBuilder();
		String address = CommonUtils.getBusinessLocationSearchUrl(
				Double.parseDouble(SessionPrefManager.getInstance()
						.getUserDeviceLattitude()),
				Double.parseDouble(SessionPrefManager.getInstance()
						.getUserDeviceLongitude()), type, input);

		try {
			address = CommonUtils.downloadUrl(address);
			DataParser parser = new DataParser();
			return (ArrayList<Place>) parser.parse(address);

		} catch (MalformedURLException e) {
			Logger.e(TAG, "Error processing Places API URL" + e);
			return null;
		} catch (IOException e) {
			Logger.e(TAG, "Error connecting to Places API" + e);
			return null;
		}

	}

	/**
	 * Both callbacks run on the filter's worker thread. onPlaceSearch gets the search result list,
	 * or null when the input was cleared or the search failed. onPlaceSearchLink gets the two
	 * coordinate pieces as raw strings, unparsed and unchecked.
	 */
	public interface PlaceListener {
		public void onPlaceSearch(ArrayList<Place> resultList);

		public void onPlaceSearchLink(String latitude, String longitude);
	}
}
