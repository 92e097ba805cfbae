/*
 * Lets the user rename or unbind one Gizwits device, held in the inherited mXpgWifiDevice field.
 * Renaming starts from iv_right and calls setCustomInfo on the device; unbinding starts from
 * btnDelDevice, goes through a confirm dialog and calls cUnbindDevice on the CmdCenter with the
 * stored Uid and Token. Both SDK results come back through callbacks that post a handler_key
 * ordinal to the handler. The handler dismisses the progress dialog and shows a toast, and on
 * success it sets result 100 and closes the screen.
 */
package com.torsara.powersocket.ControlModule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.torsara.powersocket.R;
import com.torsara.powersocket.util.CmdCenter;
import com.torsara.powersocket.util.DialogManager;
import com.torsara.powersocket.util.NetworkUtils;
import com.torsara.powersocket.util.StringUtils;
import com.torsara.powersocket.util.ToastUtils;

import zxing.encode.ShareDeviceActivity;

public class DeviceDetailActivity extends GosControlModuleBaseActivity implements
        View.OnClickListener {
	
	private Button btnDelDevice, btnShareDevice;

    /**
     * The handler turns msg.what back into a constant with values()[msg.what], so senders must use
     * ordinal(). A what outside 0 to 4 would throw there.
     */
    private enum handler_key {
        CHANGE_SUCCESS, CHANGE_FAIL, DELETE_SUCCESS, DELETE_FAIL, GET_BOUND
    }

    private boolean isChange = true;
    private ImageView iv_left, iv_right;

    private Dialog unbindDialog;
    private ProgressDialog progressDialog;
    private EditText etName;

    /**
     * Only the unbind result is taken from the shared SDK instance, and it is passed on to this
     * activity's didUnbindDevice.
     */
    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            DeviceDetailActivity.this.didUnbindDevice(result, did);
        }

    };

    /**
     * Created as a field during activity construction, so it runs on the main thread's looper and
     * can touch dialogs and views that SDK callbacks must not touch directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case CHANGE_SUCCESS:
                    DialogManager.dismissDialog(DeviceDetailActivity.this,
                            progressDialog);
                    ToastUtils.showShort(DeviceDetailActivity.this, "修改成功！");
                    // Result code 100 tells the starting activity that the rename succeeded; the
                    // same code is used after a successful delete.
                    setResult(100);
                    finish();
                    break;

                case CHANGE_FAIL:
                    DialogManager.dismissDialog(DeviceDetailActivity.this,
                            progressDialog);
                    // On failure msg.obj is always the GizWifiErrorCode set by the callback, so
                    // toString() has a non-null target.
                    ToastUtils.showShort(DeviceDetailActivity.this,
                            "修改失败:" + msg.obj.toString());
                    break;

                case GET_BOUND:
                    // cGetBoundDevices
                    String Uid = spf.getString("Uid", "");
                    String Token = spf.getString("Token", "");
                    mCenter.cGetBoundDevices(Uid, Token);
                    break;

                case DELETE_SUCCESS:
                    DialogManager.dismissDialog(DeviceDetailActivity.this,
                            progressDialog);
                    ToastUtils.showShort(DeviceDetailActivity.this, "删除成功！");
                    setResult(100);
                    finish();
                    break;

                case DELETE_FAIL:
                    DialogManager.dismissDialog(DeviceDetailActivity.this,
                            progressDialog);
                    ToastUtils.showShort(DeviceDetailActivity.this,
                            "删除失败:" + msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_info);
		setActionBar("设备配置", -1, R.drawable.slib_tick_new);
        mCenter = CmdCenter.getInstance(getApplicationContext());
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both listeners are set on every resume, so results of calls made from this screen are
        // routed here.
        mXpgWifiDevice.setListener(gizWifiDeviceListener);
        GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
    }

    private void initViews() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(DeviceDetailActivity.this);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(DeviceDetailActivity.this);

        etName = (EditText) findViewById(R.id.etName);
        
        btnShareDevice = (Button) findViewById(R.id.btnShareDevice);
        btnShareDevice.setOnClickListener(this);
        btnDelDevice = (Button) findViewById(R.id.btnDelDevice);
        btnDelDevice.setOnClickListener(this);

        // This activity is passed as the dialog's click listener, which is how the confirm
        // button's rightButton id reaches onClick.
        unbindDialog = DialogManager.getUnbindDialog(this, this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // With no device, the name field is left blank.
        if (mXpgWifiDevice != null) {
            if (StringUtils.isEmpty(mXpgWifiDevice.getAlias())) {
                // Default name: product name plus the last four characters of the MAC address
                String macAddress = mXpgWifiDevice.getMacAddress();
                // The MAC address must have at least four characters. For example, "ACCF23A1B2C3"
                // has length 12, so substring(8, 12) gives "B2C3", which is appended to the
                // product name.
                int size = macAddress.length();
                etName.setText(mXpgWifiDevice.getProductName()
                        + macAddress.substring(size - 4, size));
            } else {
                etName.setText(mXpgWifiDevice.getAlias());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                DeviceDetailActivity.this.finish();
                break;

            case R.id.iv_right:

                if (!NetworkUtils
                        .isNetworkConnected(DeviceDetailActivity.this)) {
                    ToastUtils.showShort(DeviceDetailActivity.this, "网络未连接");
                    return;
                }

                // Only an empty string is rejected; a name made of spaces passes and is sent as
                // is.
                if (!StringUtils.isEmpty(etName.getText().toString())) {
                    isChange = true;
                    progressDialog.setMessage("修改中，请稍候...");
                    DialogManager
                            .showDialog(DeviceDetailActivity.this, progressDialog);
                    // Only the alias argument is filled in; the outcome arrives asynchronously in
                    // didSetCustomInfo while the non-cancelable progress dialog blocks input.
                    mXpgWifiDevice.setCustomInfo(null, etName.getText()
                            .toString());
                } else {
                    ToastUtils
                            .showShort(DeviceDetailActivity.this, "请输入一个设备名称");
                }

                break;

            case R.id.btnDelDevice:
                // Showing the dialog does not unbind anything; that happens only after
                // confirmation.
                DialogManager.showDialog(DeviceDetailActivity.this, unbindDialog);
                break;
            case R.id.btnShareDevice:
            	Intent intent = new Intent(this,ShareDeviceActivity.class);
            	Bundle bundle = new Bundle();
            	// The device object travels to the sharing screen as a Parcelable under the key
            	// "GizWifiDevice".
            	bundle.putParcelable("GizWifiDevice", mXpgWifiDevice);
            	intent.putExtras(bundle);
            	startActivity(intent);
            	break;
            case R.id.rightButton:
                // Confirm button of the unbind dialog

                if (!NetworkUtils
                        .isNetworkConnected(DeviceDetailActivity.this)) {
                    ToastUtils.showShort(DeviceDetailActivity.this, "网络未连接");
                    return;
                }

                isChange = false;
                // The confirm dialog is closed before the progress dialog opens, so only one
                // dialog is on screen at a time.
                DialogManager.dismissDialog(DeviceDetailActivity.this,
                        unbindDialog);
                progressDialog.setMessage("删除中，请稍候...");
                DialogManager.showDialog(DeviceDetailActivity.this, progressDialog);
                // The unbind request uses the saved Uid and Token (empty if absent) and the device
                // id; its result comes back through gizWifiSDKListener.
                mCenter.cUnbindDevice(spf.getString("Uid", ""),
                        spf.getString("Token", ""), mXpgWifiDevice.getDid());
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DeviceDetailActivity.this.finish();
    }

    @Override
    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
        Message msg = new Message();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            msg.what = handler_key.CHANGE_SUCCESS.ordinal();
            handler.sendMessage(msg);
        } else {
            msg.what = handler_key.CHANGE_FAIL.ordinal();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same success and failure split as the rename callback; the did argument is not used, so the
     * result is taken to be for the current device.
     */
    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        Message msg = new Message();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            msg.what = handler_key.DELETE_SUCCESS.ordinal();
            handler.sendMessage(msg);
        } else {
            msg.what = handler_key.DELETE_FAIL.ordinal();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

}
