/*
 * Shows an add-credit screen and connects it to the PWConnect payment service for the lifetime of
 * its view. onCreateView inflates the layout and wires the toolbar and save button, then starts
 * and binds PWConnectService. When the binding arrives, the provider is initialized in TEST mode
 * and this fragment registers as the transaction listener, so transaction callbacks come back
 * here. A successful creation and registration triggers a debit through the same binder, failures
 * are logged, and a successful transaction posts setTransaction to the UI thread. onDestroyView
 * unbinds and stops the service.
 */
package com.beldetec.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;
import com.beldetec.R;
import com.beldetec.bean.MyCards;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;

public class AddCreditFragment extends BaseFragment implements View.OnClickListener,PWTransactionListener {
    private View view;
    MenuScreen menuScreenActivity;
    private RelativeLayout saveRelativeLayout;
    MyCards myCardsBean;
    private static final String TAG = AddCreditFragment.class.getSimpleName();
    /**
     * Null until onServiceConnected delivers the binder, and reset to null on disconnection; the
     * debit call in creationAndRegistrationSucceeded goes through it.
     */
    private PWProviderBinder _binder;

    public AddCreditFragment() {
    }

    /**
     * Android recreates fragments through the empty constructor, so after a configuration change
     * or a process restore myCardsBean is null.
     */
    public AddCreditFragment(MyCards myCardsBean) {
        this.myCardsBean = myCardsBean;
    }
    private ServiceConnection _serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The IBinder from binding PWConnectService is cast to the library's PWProviderBinder
            // to reach its provider calls.
            _binder = (PWProviderBinder) service;
            try {
                // initialize the provider with the application ID and access key
                _binder.initializeProvider(PWConnect.PWProviderMode.TEST, "YOUR_APPLICATION_ID", "YOUR_ACCESS_KEY");
                // add this class as a listener for transaction feedback
                _binder.addTransactionListener(AddCreditFragment.this);
            } catch (PWException ee) {
                // Failures from initialization or listener registration are printed and not
                // rethrown.
                ExceptionHandler.printStackTrace(ee);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            _binder = null;
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_credit,container,false);
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        setToolBar();
        setListener();
        setupPaymentGateway();
        return view;
    }

    public void initview() {
        EditText editText_credit_money=(EditText)view.findViewById(R.id.editText_credit_money);
        saveRelativeLayout=(RelativeLayout)view.findViewById(R.id.relative_save);
    }
    private void setToolBar() {
        Toolbar toolbar=(Toolbar)view.findViewById(R.id.toolbar_credit_card);
        ImageView imageView_menu=(ImageView)toolbar.findViewById(R.id.imageView_menu);
        ImageView toolbarbackpress=(ImageView)toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView hedertextview=(MyTextView)toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft=(RelativeLayout)toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight=(RelativeLayout)toolbar.findViewById(R.id.toolBarRight);
        hedertextview.setText(getActivity().getResources().getString(R.string.add_credit));
        toolbarbackpress.setVisibility(View.VISIBLE);
        imageView_menu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        // Only the left toolbar area gets a click listener here; onClick maps its id to
        // backToFragment on the hosting MenuScreen.
        toolBarLeft.setOnClickListener(this);
    }

    public void setListener() {
        saveRelativeLayout.setOnClickListener(this);

    }

    public void setTransaction(){
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.toolBarLeft:
                    menuScreenActivity.backToFragment();
                    break;
                case R.id.relative_save:
                    // The save button only shows this dialog; it does not start a payment
                    // transaction.
                    DialogUtils.showOkDialogBox(getActivity(),"Under development");

                    break;
            }
    }

    /**
     * startService keeps the service alive independently of the binding, and bindService with
     * BIND_AUTO_CREATE creates it if needed and hands the binder to _serviceConnection
     * asynchronously.
     */
    public void setupPaymentGateway() {
        // start the Connect service
        getActivity().startService(new Intent(getActivity( ), PWConnectService.class));
        // create an intent for binding the Connect service
        Intent serviceIntent = new Intent(getActivity(), PWConnectService.class);
        getActivity().bindService(serviceIntent, _serviceConnection, getActivity().BIND_AUTO_CREATE);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind and stop the PWConnectService
        getActivity().unbindService(_serviceConnection);
        // A started service stops only once it has been stopped and no client is bound to it, so
        // both the unbind above and this stopService call are needed to shut it down.
        getActivity().stopService(new Intent(getActivity(), PWConnectService.class));
    }

    @Override
    public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
        Logger.e(TAG, error.getErrorMessage());
    }

    @Override
    public void creationAndRegistrationSucceeded(PWTransaction transaction) {
        // Creation and registration only prepare the transaction; the debit is issued here as a
        // second step through the bound provider.
        try {
            // create an debit request and process it
            _binder.debitTransaction(transaction);
        } catch (PWException e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void transactionFailed(PWTransaction transaction, PWError error) {
        Logger.e(TAG, error.getErrorMessage());
    }

    @Override
    public void transactionSucceeded(PWTransaction transaction) {
        Logger.i(TAG, "transaction == " + transaction.getState());

        // runOnUiThread runs setTransaction on the main thread whether or not the listener
        // callback arrived there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTransaction();
            }
        });

    }
}
