/*
 * Shows the settings screen with three rows that each open the TermsAndConditions activity. Every
 * row passes a different "LOAD_HTML_FOR" extra to pick what that activity loads, and each launch
 * chooses its slide animation by the app language. The toolbar's left area takes the user back
 * through the host MenuScreen.
 */
package com.beldetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.TermsAndConditions;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private  MenuScreen menuScreenActivity;
    private  LinearLayout layoutWorks,layoutTerms,layoutPrivacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The host must be a MenuScreen, which handles the back navigation.
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        setToolBar();
        // setListener uses the rows found in initview, so the two must run in this order.
        setListener();
        return view;
    }

    public void  initview (){

        layoutWorks=(LinearLayout)view.findViewById(R.id.layout_works);
        layoutTerms=(LinearLayout)view.findViewById(R.id.layout_terms);

        layoutPrivacy= (LinearLayout)view.findViewById(R.id.layout_privacy);


    }


    /**
     * set toolbar .
     */
    private void  setToolBar(){
        Toolbar toolbar = view.findViewById(R.id.toolbar_setting);
        ImageView menuImage = toolbar.findViewById(R.id.imageView_menu);
        ImageView backImage = toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = toolbar.findViewById(R.id.toolBarRight);
        headerText.setText(getActivity().getResources().getString(R.string.setting));
        backImage.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);

        toolBarLeft.setOnClickListener(this);
    }

    public void  setListener (){
        layoutWorks.setOnClickListener(this);
        layoutTerms.setOnClickListener(this);
        layoutPrivacy.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;

            case R.id.layout_works:
                Intent intent = new Intent(getActivity(), TermsAndConditions.class);
                // "HowItWorks", "TermsCondition" and "PrivacyPolicy" are the three values this
                // screen sends under this key.
                intent.putExtra("LOAD_HTML_FOR", "HowItWorks");
                startActivity(intent);
                // overridePendingTransition right after startActivity sets that launch's
                // animation; "en" uses the slide_for pair and every other language the right_slide
                // pair.
                if (MainApplication.getLanguage().equals("en")) {
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
                break;

            case R.id.layout_terms:

                Intent termsIntent = new Intent(getActivity(), TermsAndConditions.class);
                // Same launch as above, with the terms value for the extra.
                termsIntent.putExtra("LOAD_HTML_FOR", "TermsCondition");
                startActivity(termsIntent);
                if (MainApplication.getLanguage().equals("en")) {
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }

                break;

            case R.id.layout_privacy:
                Intent privacyIntent = new Intent(getActivity(), TermsAndConditions.class);
                // Same launch again, with the privacy value for the extra.
                privacyIntent.putExtra("LOAD_HTML_FOR", "PrivacyPolicy");
                startActivity(privacyIntent);
                if (MainApplication.getLanguage().equals("en")) {
                    getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }

                break;
        }
    }

}
