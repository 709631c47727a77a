/*
 * Shows the account screen: help and business entries that open CustomWebview pages, and an exit
 * button that asks for confirmation before logging out. In onActivityCreated, views are found
 * through the activity, the stored phone is read and then listeners are attached. Clicks go
 * through one onClick switch. setUserInfo reads the logininfo preferences when the screen is
 * created and again on every resume. Confirming logout removes the token through
 * SharedPreferencesUtils and opens LoginActivity.
 */
package com.zenvotra.nineapps.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.nineapps.R;
import com.zenvotra.nineapps.app.CustomWebview;
import com.zenvotra.nineapps.app.LoginActivity;
import com.zenvotra.nineapps.util.SharedPreferencesUtils;
import com.tendcloud.tenddata.TCAgent;

public class MineFragment extends Fragment implements View.OnClickListener {

    private LinearLayout mine_help_item;

    private LinearLayout mine_business_item;

    private TextView mine_user_phone;

    private LinearLayout mine_user_info;

    private Button mineExitBtn;

    private static boolean Login=false;

    private Button mBtnLogin;

    public static final String MINE_HELP_H5_URL="http://h5.example/daichao2Toyinni/pages/help-page.html";

    public static final String MINE_BUSINESS_H5_URL="http://h5.example/daichao2Toyinni/pages/business-page.html";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine,container,false);
    }


    @Override
    public void onResume(){
        super.onResume();
        // Runs every time the screen comes back, so a phone saved elsewhere is read again. On
        // first show it runs right after the call in onActivityCreated.
        setUserInfo();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity().findViewById works here because by onActivityCreated the fragment's view
        // is already part of the activity's view hierarchy.
        initView();

        // Must follow initView and come before initEvent's listeners, since it only reads
        // preferences and touches no view field.
        setUserInfo();

        initEvent();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    private void initEvent() {
        mine_help_item.setOnClickListener(this);
        mine_business_item.setOnClickListener(this);

        mineExitBtn.setOnClickListener(this);


    }

    private void initView(){
        mine_help_item=getActivity().findViewById(R.id.mine_help_item);
        mine_business_item=getActivity().findViewById(R.id.mine_business_item);

        mineExitBtn=getActivity().findViewById(R.id.mine_button_exit);



    }

    private void setUserInfo(){

            // A missing phone entry is read as "" rather than null.
            SharedPreferences preferences =
                    getActivity().getSharedPreferences("logininfo", Context.MODE_PRIVATE);

            String userPhone = preferences.getString("phone", "");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.mine_help_item:
                handleClickMineHelpItem();
                break;
            case R.id.mine_business_item:
                handleClickMineBusinessItem();
                break;

            case R.id.mine_button_exit:
                logOut();
        }

    }


    private void logOut(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A custom layout supplies both buttons, so the builder defines no buttons and each one is
        // wired by hand below.
        View view = View.inflate(getActivity(), R.layout.alertdialog_exit, null);

        Button alert_dialog_cancel = view.findViewById(R.id.btn_alert_dialog_cancel);
        Button alert_dialog_confirm = view.findViewById(R.id.btn_alert_dialog_confirm);

        final AlertDialog alertDialog = builder.setView(view).create();

        alert_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alert_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the token key through SharedPreferencesUtils, then opens LoginActivity
                // with no transition animation and closes the dialog.
                SharedPreferencesUtils utils=new SharedPreferencesUtils(getActivity());
                utils.removeValue("token");
                Intent outIntent = new Intent(getActivity(),LoginActivity.class);
                getActivity().startActivity(outIntent);
                alertDialog.cancel();//取消弹出框

            }
        });
        alertDialog.show();

    }

    private void handleClickMineBusinessItem(){
        toWebView(MINE_BUSINESS_H5_URL,getResources().getString(R.string.mine_business_text));
    }

    private void handleClickMineHelpItem(){

        // A help click logs an extra arrival event before the webview event that toWebView logs.
        TCAgent.onEvent(getContext(),"帮助页面到达");

        toWebView(MINE_HELP_H5_URL,getResources().getString(R.string.mine_help_text));


    }


    /**
     * Shared by both menu items. The url and productName go in as extras, and productName also
     * serves as the analytics label.
     */
    private void toWebView(String url,String productName){
        Intent intent=new Intent(getActivity(),CustomWebview.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        bundle.putString("productName",productName);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);
        TCAgent.onEvent(getActivity(),productName);
    }

    private void handleBtnLogin(){

        startActivity(new Intent(getActivity(),LoginActivity.class));

        getActivity().overridePendingTransition(R.anim.next_in,R.anim.next_out);

    }

}
