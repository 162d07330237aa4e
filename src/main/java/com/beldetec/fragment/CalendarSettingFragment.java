/*
 * Lets the user choose between two calendar settings on a screen with one check image per option.
 * initview reads the saved setting from SessionPrefManager and applies it. Each option tap calls
 * updateGregorian or updateHirji, which set both check images and save the choice right away.
 * Tapping the toolbar's left area returns through backToFragment.
 */
package com.beldetec.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldetec.R;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;

public class CalendarSettingFragment extends BaseFragment implements View.OnClickListener{

    private View view;
    private MenuScreen menuScreenActivity;
    private RelativeLayout gregorianLayout;
    private RelativeLayout hirjiLayout;
    private ImageView gregorianCheckImg;
    private ImageView hirjiCheckImg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar_settings, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        setToolBar();
        setListener();
        return view;
    }

    public void initview() {
        gregorianLayout=(RelativeLayout)view.findViewById(R.id.layout_gregorian);
        hirjiLayout=(RelativeLayout)view.findViewById(R.id.layout_hirji);
        gregorianCheckImg=(ImageView)view.findViewById(R.id.check_gregorian_img);
        hirjiCheckImg=(ImageView)view.findViewById(R.id.check_hirji_img);
        gregorianCheckImg.setVisibility(View.VISIBLE);
        // Only the exact string 'georgian' selects the first option. Any other stored value goes
        // to updateHirji, which also saves 'hirji', so opening the screen rewrites an unrecognized
        // value.
        if(SessionPrefManager.getInstance().getCalendarSetting().equals("georgian")){
            updateGregorian();
        }else {
            updateHirji();
        }
    }
    private void setToolBar() {
        Toolbar toolbar=(Toolbar)view.findViewById(R.id.toolbar_calendar_setting);
        ImageView imageView_menu=(ImageView)toolbar.findViewById(R.id.imageView_menu);
        ImageView toolbarbackpress=(ImageView)toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView hedertextview=(MyTextView)toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft=(RelativeLayout)toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight=(RelativeLayout)toolbar.findViewById(R.id.toolBarRight);
        hedertextview.setText(getActivity().getResources().getString(R.string.setting));
        toolbarbackpress.setVisibility(View.VISIBLE);
        imageView_menu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);

        toolBarLeft.setOnClickListener(this);
    }

    public void setListener() {
        gregorianLayout.setOnClickListener(this);
        hirjiLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;
            case R.id.layout_gregorian:
                updateGregorian();
                break;
            case R.id.layout_hirji:
                updateHirji();
                break;

        }
    }

    /**
     * Each update method sets both images, one VISIBLE and one INVISIBLE, so exactly one check
     * shows; INVISIBLE keeps the hidden image's space in the layout.
     */
    public void updateGregorian(){
        gregorianCheckImg.setVisibility(View.VISIBLE);
        hirjiCheckImg.setVisibility(View.INVISIBLE);
        // Saved on every tap, including a tap on the option already selected; the literal
        // 'georgian' must match the comparison in initview.
        SessionPrefManager.getInstance().setCalendarSetting("georgian");
    }
    public void updateHirji(){
        gregorianCheckImg.setVisibility(View.INVISIBLE);
        hirjiCheckImg.setVisibility(View.VISIBLE);
        // Stored as 'hirji'; initview never compares against this value, so it is chosen whenever
        // the stored text is not 'georgian'.
        SessionPrefManager.getInstance().setCalendarSetting("hirji");
    }
}
