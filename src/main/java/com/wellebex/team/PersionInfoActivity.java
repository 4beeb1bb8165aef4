/*
 * Shows the signed-in user's account page and lets the user change phone, password and bound
 * Alipay account, send a CashRequest and send feedback. Clicks and menu choices post codes to the
 * handler, which builds dialogs; each dialog checks its input, sets ReqStatus and sends a
 * NetManager request through the one shared listener. Every reply reaches pareJson, which uses
 * ReqStatus to pick how to read the text and posts a result code back to the handler for display.
 * When ReqStatus is still 0 the reply is treated as the account load started in onCreate, and the
 * view fields are filled from it.
 */
package com.wellebex.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.dataitem.UserInfo;
import com.wellebex.json.JsonPareser;
import com.wellebex.net.NetManager;
import com.wellebex.net.RequestListener;
import com.wellebex.tool.CommTool;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four buttons and as the JsonPareser that every network
 * reply is handed to.
 */
public class PersionInfoActivity extends CommonActivity implements View.OnClickListener, JsonPareser {
    private TextView tvName, TvEmail, TvMobile, TvALIXCOUNT, TvOnline, TvCash, TvTixian, Tvtixining, Tvtixianed, cantixian;
    private Button Edmobile, BtCHnagepw, BtTixian, BtAlipay;
    // Tells pareJson which request the next response belongs to
    private int ReqStatus = 0;
    private ProgressDialog progress;
    private EditText ed, pwPassword1, pwPassword2, edBindAlixC, TvAlixAccount, TixianNum;
    private AlertDialog.Builder dg;
    private EditText feedback;
    UserInfo item;
    /**
     * Text values for the account views; pareJson writes them, then the Runnable it posts reads
     * them, and AlixAccount also pre-fills the CashRequest dialog.
     */
    String mobile, username, email, cash, onlinecash, tixian, tixianing, yitixian, alixpay, keyong,AlixAccount;
    /**
     * Message codes: 0, 1, 5 and 9 open the password, phone, CashRequest and feedback dialogs; 2,
     * 3, 6, 7, 8 and 10 show results; 4 hides the progress dialog. The no-argument Handler binds
     * to the thread that builds the activity, so its dialog and view work runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    final View pv = getInflatv(2);
                    dg = new AlertDialog.Builder(PersionInfoActivity.this);
                    dg.setTitle("修改密码");
                    dg.setView(pv);
                    pwPassword1 = (EditText) pv.findViewById(R.id.change_pw_pass1);
                    pwPassword2 = (EditText) pv.findViewById(R.id.change_pw_pass2);
                    dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String p1 = pwPassword1.getText().toString();
                            String p2 = pwPassword2.getText().toString();
                            // If either field is empty the dialog just closes and nothing is sent.
                            if (p1.length() > 0 && p2.length() > 0) {
                                if (!p2.equals(p1)) {
                                    Toast.makeText(PersionInfoActivity.this, "密码两次输入不同！", Toast.LENGTH_SHORT).show();
                                } else if (!CommTool.checkpassword(p1, p2)) {
                                    Toast.makeText(PersionInfoActivity.this, "密码必须是6-12位的数字和字母组成！", Toast.LENGTH_SHORT).show();
                                } else {
                                    // ReqStatus must be set before the request goes out so that
                                    // pareJson reads the reply as a password result.
                                    ReqStatus = 2;
                                    progress.show();
                                    NetManager.getInstance(null).ChangePassword(p1, listener);
                                }
                            }
                        }
                    });
                    dg.show();
                    break;
                case 1:
                    dg = new AlertDialog.Builder(PersionInfoActivity.this);
                    dg.setTitle("请输入手机号码");
                    View v = getInflatv(1);
                    ed = (EditText) v.findViewById(R.id.phone_change);
                    dg.setView(v);
                    dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String mobile = ed.getText().toString();
                            // An empty number closes the dialog without a request or a message.
                            if (mobile.length() == 0) {
                            } else if (!CommTool.checkMobile(mobile)) {
                                CommTool.showToast(PersionInfoActivity.this, "请输入正确的电话号码", Toast.LENGTH_LONG);
                            } else {
                                ReqStatus = 1;
                                progress.show();
                                NetManager.getInstance(null).UpdatePhone(ed.getText().toString(), listener);
                            }

                        }
                    });

                    dg.show();
                    break;
                case 2:
                    // obj is the raw reply text from pareJson; it is also stored in the shared
                    // UserInfo so it matches what this screen shows.
                    String phone = (String) msg.obj;
                    TvMobile.setText(phone);
                    item.setUserphonenum(phone);
                    Toast.makeText(PersionInfoActivity.this, "号码更新成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(PersionInfoActivity.this, "号码更新失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // hide rather than dismiss, because the same progress dialog is shown again
                    // for later requests.
                    progress.hide();
                    break;
                case 5:
                    dg = new AlertDialog.Builder(PersionInfoActivity.this);
                    dg.setTitle("提现申请");
                    View txv = getInflatv(3);
                    TixianNum = (EditText) txv.findViewById(R.id.tixian_et);
                    TvAlixAccount = (EditText) txv.findViewById(R.id.tixian_alixaccount);
                    // Pre-filled with the account from the last account load or successful bind;
                    // the user may edit it before sending.
                    TvAlixAccount.setText(AlixAccount);
                    dg.setView(txv);
                    dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String ccount = TvAlixAccount.getText().toString().trim();
                            String s = TixianNum.getText().toString().trim();
                            // Empty amount or account closes the dialog with no request.
                            if (ccount == null || s == null || ccount.length() <= 0 || s.length() <= 0) {

                            } else if (s.startsWith("0")) {
                                Toast.makeText(PersionInfoActivity.this, "请输入正确的提现数字", Toast.LENGTH_SHORT).show();
                            } else if (!CommTool.checkemail(ccount) && !CommTool.checkMobile(ccount)) {
                                CommTool.showToast(PersionInfoActivity.this, "请输入正确的支付宝账户", Toast.LENGTH_LONG);
                            } else {
                                ReqStatus = 3;
                                progress.show();
                                NetManager.getInstance(null).CashRequest("" + s, ccount, listener);
                            }
                        }
                    });
                    dg.show();
                    break;
                case 6:
                    String mess = (String) msg.obj;
                    Toast.makeText(PersionInfoActivity.this, mess, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    String mess2 = (String) msg.obj;
                    String messcontent = "";
                    // Maps the code set by pareJson to a message; any other code leaves
                    // messcontent empty, so the toast has no text.
                    if (mess2.equals("1")) {
                        messcontent = "提现请求成功";
                    } else if (mess2.equals("0")) {
                        messcontent = "提现请求失败";
                    } else if (mess2.equals("2")) {
                        messcontent = "现金金额超出最大可用金额";
                    }
                    Toast.makeText(PersionInfoActivity.this, messcontent, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    String mess3 = (String) msg.obj;
                    String messcontent1 = "";
                    // On success the new account is read again from edBindAlixC, the field of the
                    // most recent bind dialog, and copied into the view, UserInfo and AlixAccount
                    // so the next CashRequest dialog pre-fills it.
                    if (mess3.equals("1")) {
                        TvALIXCOUNT.setText(edBindAlixC.getText().toString());
                        item.setAlixaccount(edBindAlixC.getText().toString());
                        AlixAccount=edBindAlixC.getText().toString();
                        messcontent1 = "支付宝绑定成功";
                    } else if (mess3.equals("0")) {
                        messcontent1 = "支付宝绑定失败";
                    }
                    Toast.makeText(PersionInfoActivity.this, messcontent1, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    dg = new AlertDialog.Builder(PersionInfoActivity.this);
                    dg.setTitle("意见反馈");
                    View feedbackView = getInflatv(5);
                    feedback = (EditText) feedbackView.findViewById(R.id.feedback);
                    dg.setView(feedbackView);
                    dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String msg = feedback.getText().toString();
                            // The trim check refuses input that is only whitespace, such as "   ".
                            if (msg != null && msg.trim().length() > 0 && msg.length() != 0) {
                                ReqStatus = 5;
                                progress.show();
                                NetManager.getInstance(null).feedback(msg, listener);
                            } else {
                                CommTool.showToast(PersionInfoActivity.this, "请输入正确的评论", Toast.LENGTH_LONG);
                            }
                        }
                    });
                    dg.show();
                    break;
                case 10:
                    String message = (String) msg.obj;
                    Toast.makeText(PersionInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Maps dialog types 1 to 5 to their layouts and returns null for any other type. Each view is
     * inflated with no parent because the AlertDialog attaches it through setView.
     */
    private View getInflatv(int type) {
        View v = null;
        LayoutInflater inflat = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (type == 1) {
            v = inflat.inflate(R.layout.phone_change, null);
        } else if (type == 2) {
            v = inflat.inflate(R.layout.change_password, null);
        } else if (type == 3) {
            v = inflat.inflate(R.layout.tixian, null);
        } else if (type == 4) {
            v = inflat.inflate(R.layout.persion_info_alixchange, null);
        } else if (type == 5) {
            v = inflat.inflate(R.layout.feedback, null);
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The menu item R.id.response opens the feedback dialog by posting code 9.
        switch (id) {
            case R.id.response:
                handler.sendEmptyMessage(9);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persion_info);
        setMainFlag("person");
        // initUi runs after setContentView so that findViewById can find the views.
        initUi();
        progress = new ProgressDialog(this);
        progress.setMessage("处理请求");
        // Shown until pareJson posts code 4 for the account reply.
        progress.show();
        // item must be set before the request, because the default branch of pareJson reads the
        // user's name, email, phone and Alipay account from it.
        item = ((WeiApplication) getApplication()).getUserData();
        NetManager.getInstance(this).getAccountInf(listener);
    }

    /**
     * One listener serves every request and the tag is ignored, so ReqStatus alone tells pareJson
     * what the reply answers. Bytes are decoded as UTF-8; a JSONException is only printed, but by
     * then pareJson has already posted code 4, so the progress dialog is still hidden.
     */
    RequestListener listener = new RequestListener() {
        public void onData(byte[] data, String tag) {
            try {
                pareJson(new String(data, "utf-8"), "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(int bytes, String tag) {
        }

        @Override
        public void onError(Object msg, String tag) {
            // 请求出错：收起进度框并提示
            handler.sendEmptyMessage(4);
            // "" + msg turns any error object into text; a null error shows as "null".
            handler.sendMessage(handler.obtainMessage(6, "" + msg));
        }
    };

    @Override
    public void pareJson(String jsondata, String tag) throws JSONException {
        CommTool.log("PersionInfoActivity", jsondata);
        // Posted before any branch or parsing, so the progress dialog goes away even if parsing
        // throws.
        handler.sendEmptyMessage(4);
        // A reply of 5 or more characters is the new phone number, shown by case 2; a shorter one,
        // such as "0", is a failure and case 3 says so.
        if (ReqStatus == 1 && jsondata.length() >= 5) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = jsondata;
            handler.sendMessage(msg);
        } else if (ReqStatus == 1) {
            handler.sendEmptyMessage(3);
        } else if (ReqStatus == 2) {
            // "1" means success and "2" means failure; any other reply leaves obj null.
            Message resultmsg = new Message();
            resultmsg.what = 6;
            if (jsondata.equals("1")) {
                resultmsg.obj = "密码修改成功";

            } else if (jsondata.equals("2")) {
                resultmsg.obj = "密码修改失败";
            }
            handler.sendMessage(resultmsg);
        } else if (ReqStatus == 3) {
            Message resultmsg = new Message();
            resultmsg.what = 7;
            // obj starts as "1", so a reply other than "0" or "2" is shown as success.
            resultmsg.obj = "1";
            if (jsondata.equals("1")) {
                resultmsg.obj = "1";
            } else if (jsondata.equals("0")) {
                resultmsg.obj = "0";
            } else if (jsondata.equals("2")) {
                resultmsg.obj = "2";
            }
            handler.sendMessage(resultmsg);
        } else if (ReqStatus == 4) {
            Message resultmsg = new Message();
            resultmsg.what = 8;
            // Only "0" counts as a failed bind; any other reply is sent as "1".
            resultmsg.obj = "1";
            if (jsondata.equals("0")) {
                resultmsg.obj = "0";
            }
            handler.sendMessage(resultmsg);
        } else if (ReqStatus == 5) {
            Message resultmsg = new Message();
            resultmsg.what = 10;
            String msg = "";
            if (jsondata.equals("0")) {
                msg = "意见反馈失败";
            } else if (jsondata.equals("1")) {
                msg = "谢谢你的反馈";
            }
            resultmsg.obj = msg;
            handler.sendMessage(resultmsg);
        } else {

            // Account load: the identity fields come from the shared UserInfo and the money fields
            // from the first object of the reply array. For example, [{"cashmoney":"10",...}]
            // gives cash "10", and integer fields are turned into text by appending "".
            mobile = item.getUserphonenum();
            username = item.getUsername();
            email = item.getUseremail();
            AlixAccount=item.getAlixaccount();
            JSONArray array = new JSONArray(jsondata);
            JSONObject obj = array.getJSONObject(0);
            cash = obj.getString("cashmoney");
            onlinecash = obj.getString("onlinemoney");
            tixian = obj.getInt("tixianing") + "";
            tixianing = obj.getInt("tixianing") + "";
            yitixian = obj.getString("yitixian");
            alixpay = obj.getString("feiyong");
            keyong = obj.getString("keyong");

            // The fields are written before posting and read inside run, so the views are updated
            // on the handler's thread with the values just parsed.
            handler.post(new Runnable() {
                public void run() {
                    tvName.setText(username);
                    TvEmail.setText(email);
                    TvMobile.setText(mobile);
                    TvOnline.setText(onlinecash);
                    TvALIXCOUNT.setText(AlixAccount);
                    TvCash.setText(cash);
                    TvTixian.setText(tixian);
                    Tvtixining.setText(tixianing);
                    Tvtixianed.setText(yitixian);
                    cantixian.setText(keyong);
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each check compares the id of the clicked view; the phone and password cases return at
        // once after posting their code.
        if (v.getId() == R.id.persion_info_btedit) {

            handler.sendEmptyMessage(1);
            return;
        }
        if (v.getId() == R.id.person_info_bttixian) {
            handler.sendEmptyMessage(5);
        }
        if (v.getId() == R.id.persion_info_btchange) {
            handler.sendEmptyMessage(0);
            return;
        }
        if (v.getId() == R.id.persion_info_btalipay) {
            // The bind dialog is built here rather than through the handler, and no progress
            // dialog is shown for this request.
            final View flatev = getInflatv(4);
            edBindAlixC = (EditText) flatev.findViewById(R.id.persion_info_edchangealixpay);
            dg = new AlertDialog.Builder(this);
            dg.setTitle("绑定支付宝");
            dg.setView(flatev);
            dg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String slic = edBindAlixC.getText().toString().trim();
                    // Accepted if the trimmed text passes either the email check or the mobile
                    // check, the same rule the CashRequest dialog uses.
                    if (!CommTool.checkemail(slic) && !CommTool.checkMobile(slic)) {
                        CommTool.showToast(PersionInfoActivity.this, "请输入正确的支付宝账户", Toast.LENGTH_LONG);
                    } else {
                        // Set on confirming, so a reply that comes while the dialog is open is
                        // not taken for a bind result.
                        ReqStatus = 4;
                        NetManager.getInstance(null).BindAlipay(slic, listener);
                    }
                }
            });
            dg.show();
        }
    }

    @Override
    protected void initUi() {
        ((TextView) findViewById(R.id.normaltitle_tv)).setText("个人账户");
        tvName = (TextView) findViewById(R.id.persion_info_name);
        TvEmail = (TextView) findViewById(R.id.persion_info_email);
        TvMobile = (TextView) findViewById(R.id.persion_info_mobile);
        TvALIXCOUNT = (TextView) findViewById(R.id.persion_info_tvaplipay);
        Edmobile = (Button) findViewById(R.id.persion_info_btedit);
        TvOnline = (TextView) findViewById(R.id.persion_info_onlinecash);
        TvCash = (TextView) findViewById(R.id.persion_info_cash);
        cantixian = (TextView) findViewById(R.id.persion_info_cantixian);
        TvTixian = (TextView) findViewById(R.id.persion_info_tixian);
        BtCHnagepw = (Button) findViewById(R.id.persion_info_btchange);
        BtTixian = (Button) findViewById(R.id.person_info_bttixian);
        BtAlipay = (Button) findViewById(R.id.persion_info_btalipay);
        Tvtixining = (TextView) findViewById(R.id.persion_info_tixian_dealing);
        Tvtixianed = (TextView) findViewById(R.id.persion_info_tixian_dealed);
        BtAlipay.setOnClickListener(this);
        BtTixian.setOnClickListener(this);
        BtCHnagepw.setOnClickListener(this);
        Edmobile.setOnClickListener(this);
    }


}
