/*
 * Fragment screen that inflates its layout once and reuses it, shows a numeric phone-entry dialog
 * while setting up its views, and wires one button that asks for camera, storage and audio
 * permissions before opening the web view activity. The BaseFragment hooks (initIntent, initSP,
 * findID, initViews, setListeners, initData) supply the setup steps. findID has to run before
 * setListeners, because the click listener is attached to button1, which findID looks up inside
 * mInflate.
 */
package com.syrovio.guanggao.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syrovio.guanggao.R;
import com.syrovio.guanggao.activity.MWebViewActivity;
import com.syrovio.guanggao.base.fragment.BaseFragment;
import com.syrovio.guanggao.base.view.TwoButtonEditDialog;

import org.jetbrains.annotations.NotNull;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Blank4Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Blank4Fragment extends BaseFragment {

    /**
     * Inflated root kept on the fragment instance, so the layout is inflated and init() runs only
     * once even when the view is recreated.
     */
    private View                 mInflate;
    private Button               button1;
    /**
     * All three permissions are requested together in one system prompt when the button is tapped.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"};
    /**
     * Request code passed with the permission request; the answer reaches the hosting activity's
     * onRequestPermissionsResult under this code.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    public static Blank4Fragment newInstance() {

        return new Blank4Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs init(); later calls return the cached view.
        if (mInflate == null) {
            mInflate = inflater.inflate(R.layout.fragment_blank4, container, false);
            init();
        }

        // The cached view may still be attached to the container of the previous view. Detaching
        // it avoids the "child already has a parent" IllegalStateException when the fragment adds
        // it again.
        ViewGroup parent = (ViewGroup) mInflate.getParent();
        if (parent != null) {
            parent.removeView(mInflate);
        }

        return mInflate;
    }

    @Override
    protected void initIntent() {

    }

    @Override
    protected void initSP() {

    }

    @Override
    protected void findID() {

        // Needs mInflate to be inflated already, so it only works after the first inflate in
        // onCreateView.
        button1 = mInflate.findViewById(R.id.button1);
    }

    @Override
    protected void initViews() {
        // TYPE_CLASS_NUMBER gives a numeric keyboard; a new dialog is built and shown each time
        // initViews runs.
        TwoButtonEditDialog textDialog=new TwoButtonEditDialog(getActivity(),"请输入电话","","请输入电话","","", InputType.TYPE_CLASS_NUMBER);
        // Both callbacks are empty, so the entered number is not used anywhere.
        textDialog.setClicklistener(new TwoButtonEditDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(@NotNull String intro) {
            }
            @Override
            public void doCancel() {

            }
        });
        textDialog.show();

    }

    @Override
    protected void setListeners() {
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runtime check runs only above LOLLIPOP (API 21), so on API 22 and up. Only
                // WRITE_EXTERNAL_STORAGE is tested, but when it is missing all three permissions
                // are requested.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {  //检测权限
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                    }
                }

                // The activity is started right after the request call, without waiting for the
                // user's answer to the permission prompt.
                Intent intent = new Intent(getActivity(), MWebViewActivity.class);

                startActivity(intent);




            }
        });
    }

    @Override
    protected void initData() {

    }


    /**
     * 分享
     */
    private void share01() {
        // Inflated with a null parent, so the layout root's own layout params are not applied; the
        // window attributes below set the size instead.
        View dialog_shengji = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sex, null);
        AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity(), R.style.dialog)
                .setView(dialog_shengji)
                .create();
        alertDialog1.show();
        // getWindow() is read after show(), and the gravity, animation and width below change that
        // live window.
        Window dialogWindow = alertDialog1.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogFenXiang); //添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        DisplayMetrics d = getActivity().getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // Multiplying by 1 keeps the full screen width, e.g. 1080 px on a display 1080 pixels
        // wide, so the bottom dialog spans edge to edge.
        lp.width = d.widthPixels * 1; // 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);

    }
}
