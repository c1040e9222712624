/*
 * Drives a login screen that fills the account and password fields, either from a user passed in
 * the intent or from the last saved user, then runs a background login. After login it either
 * finishes, opens activation for a single identity, or shows a list of identities to pick from.
 * The password field is shown as star image spans: the newest character stays visible until typing
 * pauses for one second, when a timer posts to a handler that covers every character. mUser,
 * mPassword and mEditType are shared by the watchers, click handlers and tasks, so editing either
 * field drops a remembered password. A trial-account picker returns a type code through
 * onActivityResult, which fills in credentials and logs in straight away.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnBindList;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.OapUserCom;
import com.nd.android.u.cloud.com.PreRegisterCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.LoginTask;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.ActiveIdentityAdpater;
import com.nd.android.u.cloud.ui.base.LoginBaseActivity;
import com.nd.android.u.http.HttpException;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.NdOpenUrl;
import com.nd.rj.common.login.view.NdUserPopup;
import com.nd.rj.common.util.ComfunHelp;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoginActivity extends LoginBaseActivity{
    // RSA public key (modulus, exponent) used to encrypt the password
    private static final String RSA_MODULUS = "ECBC644F598318E42CA7ED92497BFB8019D4C166B62A60D0E83E73321FC6CE8596421F981545CAF93EE8231CA4D544BEBF0A6AEA3F9305A6ED675C96A4CA87A9";
    /**
     * Both parts are passed to NdLoginComFun.RSAEncrypt in doLogin and onActivityResult, and an
     * MD5 digest of the plain password is stored next to the encrypted form.
     */
    private static final String RSA_EXPONENT = "10001";

    /**
     * Holds the intent extras, or a bundle rebuilt from the last saved user when no USER entry
     * arrived.
     */
    private Bundle mPostedData;

    private int mAppId = 0;

    /**
     * Login type handed to userLogin; iniView sets it to 1 before any login can start.
     */
    private int mType;

    /**
     * Account being logged in. It is replaced when the typed name differs, when a popup entry is
     * picked or when a trial account is chosen, and the background tasks read it.
     */
    private UserInfo mUser = null;

    /**
     * Encrypted password of a remembered account. While it is non-null, doLogin keeps the stored
     * password instead of encrypting the placeholder stars; any edit to either field sets it back
     * to null.
     */
    private String mPassword = null;

    /**
     * When true, setAccountData also stores the account through LoginPro.setUserInfo; this class
     * resets it to false after each setAccountData call.
     */
    private boolean mLocalSwitchUser = false;

    /**
     * Created on the first drop-down click and reused after that.
     */
    private NdUserPopup mUserPopup = null;

    boolean needPre = false;

     @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.nd.android.u.oap.zxedu.R.layout.activity_login);
        iniView();
     }

     private TextView textView11;

     private LinearLayout linearLayout11,linearLayout1;

     private Button login;

     private TextView regist;
         
     private ListView lvIdentity;

     private ImageView btnDropDown;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
        case TO_EXPERIENCE:
            if(resultCode == RESULT_OK)
            {
                if(data != null)
                {
                    // -1 means no type came back, so nothing happens.
                    int type = data.getIntExtra("type", -1);
                    if(type != -1)
                    {
                        ExperienceActivity.ACCOUNT user_type = null;
                        // Maps the returned code to a trial account: 0 teacher, 1 parent, 2
                        // student.
                        switch (type) {
                        case 0:
                            user_type = ExperienceActivity.ACCOUNT.TEACHER;
                            break;
                        case 1:
                            user_type = ExperienceActivity.ACCOUNT.PARENT;
                            break;
                        case 2:
                            user_type = ExperienceActivity.ACCOUNT.STUDENT;
                            break;
                        default:
                            break;
                        }
                          
                        etAccount.setText(user_type.username);
                        etPassword.setText(user_type.password);
                        if (mUser == null)
                        {
                            mUser = new UserInfo();
                        }
                        mUser.setUserName(user_type.username);
                        // Ids are reset to 0, as doLogin does for an account it has no saved
                        // record for.
                        mUser.setOapUid(0);
                        mUser.setOapUnitId(0);
                        mUser.setUserPass(NdLoginComFun.RSAEncrypt(user_type.password, RSA_MODULUS, RSA_EXPONENT));
                        mUser.setUserPassMd5(NdLoginComFun.Md5Digest(user_type.password));
                        mUser.setIsSaveAccount(true);
                        PubFunction.hideKeyboard(LoginActivity.this,etAccount);
                        PubFunction.hideKeyboard(LoginActivity.this,etPassword);
                        // Login starts at once, without the login button being pressed.
                        new ProgressLogin(LoginActivity.this,R.string.nd_login_logining).execute();
                    }
                }
            }
            break;
        
        default:
            break;
        }
    }

    private void iniView()
     {
         textView11 = (TextView) findViewById(R.id.textView11);
         linearLayout11 = (LinearLayout) findViewById(R.id.linearLayout11);
         linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
         login = (Button)findViewById(R.id.login);
         regist = (TextView)findViewById(R.id.regist);
         tvForgetPassword = (TextView)findViewById(R.id.tvForgetPassword);
         etAccount = (EditText) findViewById(R.id.etAccount);
         etPassword = (EditText) findViewById(R.id.etPassword);
         // Masks typed characters with stars; setAccountData may later add watcherPasswordChange
         // as a second watcher on the same field.
         etPassword.addTextChangedListener(onTextChange);   

         btnDropDown = (ImageView)findViewById(R.id.btn_drop_down);
         login.setOnClickListener(onLoginClick);
         regist.setOnClickListener(onRegistClick);
         tvForgetPassword.setOnClickListener(onForgetPwdClick);
         btnDropDown.setOnClickListener(onDropDown);
         // 手机号注册
         findViewById(com.nd.android.u.oap.zxedu.R.id.tvRegist).setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startActivity(new Intent(LoginActivity.this, Regist_input.class));
             }
         });

         mPostedData = this.getIntent().getExtras();
         // The assignment inside the condition makes mUser the USER extra when present. Otherwise
         // it falls back to the last saved user from LoginPro, which may be null, and builds a
         // bundle with default switching flags.
         if (mPostedData == null || (mUser = (UserInfo)mPostedData.getSerializable("USER")) == null)
         {
             mUser = LoginPro.getInstance(LoginActivity.this).getLastUserInfo();
             mPostedData = new Bundle();
             mPostedData.putSerializable("USER", mUser);
             mPostedData.putBoolean("CAN_SWITCH_USER", true);
             mPostedData.putBoolean("LOCAL_SWITCH_USER", false);
             mPostedData.putInt("LOGIN_TYPE", mType);
         }
         else
         {
             // A REGIST_MOBILE extra equal to TO_EXPERIENCE switches to the layout that shows the
             // given account name with an empty password and hides registration. The back key in
             // onKeyDown reverses this.
             if(getIntent().getIntExtra("REGIST_MOBILE", 0) == TO_EXPERIENCE)
             {            
                 etAccount.setText(mUser.getUserName());
                 linearLayout11.setVisibility(View.VISIBLE);
                 linearLayout1.setVisibility(View.GONE);
                 etPassword.setText(null);
                 regist.setVisibility(View.GONE);
                 textView11.setText(String.format(getString(R.string.nd_account2), mUser.getUserName()));
         
             }   
         }
         mType = 1;

         // When there is no user, the identity list and login callbacks are not wired here, so
         // activeView stays null.
         if (mUser != null )
         {        
            setAccountData(mUser);
            this.mLocalSwitchUser = false;
            
            activeView = findViewById(com.nd.android.u.oap.zxedu.R.id.activeView);      
            
            lvIdentity = (ListView) findViewById(com.nd.android.u.oap.zxedu.R.id.lvIdentity); 
            lvIdentity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The row's tag_first Integer picks the action: 0 opens activation for the
                    // OapUser in tag_second with back allowed, 1 runs NoBind to turn off the
                    // binding prompt, and 2 only hides the panel.
                    int type = (Integer) view.getTag(com.nd.android.u.oap.zxedu.R.id.tag_first);
                    switch (type) {
                    case 0:
                    {
                           OapUser oapUser = (OapUser) view.getTag(com.nd.android.u.oap.zxedu.R.id.tag_second);
                           Intent intent = new Intent(LoginActivity.this, ActiveIdentity.class);
                           intent.putExtra("needBack", true);
                           intent.putExtra("oapuser", oapUser);
                           intent.putExtra("userinfo", mUser);
                           startActivity(intent);
                           break;
                    }
                    case 1:
                    {
                        // NoBind logs in with the system configuration user, not with mUser.
                        new NoBind(LoginActivity.this, com.nd.android.u.oap.zxedu.R.string.wait, GlobalVariable.getInstance().getSysconfiguration()).execute();
                        break;
                    }
                    case 2:
                    {
                        activeView.setVisibility(View.GONE);                    
                        break;
                    }
                    default:
                        break;
                    }
                }
            });
            
            // Registers this screen's process listeners with the shared callback holder; both
            // listener fields are inherited from LoginBaseActivity.
            NdMiscCallbackListener.setProcessListener(myprocesslistener);
            NdMiscCallbackListener.setLoginProcessListener(myloginprocesslistener);
         }
     }
     View.OnClickListener onLoginClick = new View.OnClickListener(){
         public void onClick(View v) {
        	 doLogin();
         }        
     };
     View.OnClickListener onForgetPwdClick = new View.OnClickListener(){
         public void onClick(View v) {
        	 doForgetPassword();
         }        
     };
    View.OnClickListener onRegistClick = new View.OnClickListener(){
        public void onClick(View v) {
            doRegist();
        }        
    };      
    
    private void doLogin()
     {
         // The network check comes before anything touches mUser; with no connection, only a toast
         // is shown.
         if( ComfunHelp.isNetworkAvailable(this))
         {
            if (mUser == null)
            {
                mUser = new UserInfo();
            }

            String account = etAccount.getText().toString().trim();
            // A changed name reuses the saved record for that name, with its remembered password.
            // If there is none, the current object is renamed and its ids are reset. Example:
            // current "a", typed "b" with no saved record gives mUser named "b" with ids 0.
            if (!account.equals(mUser.getUserName()))
            {
                UserInfo u = LoginPro.getInstance(LoginActivity.this).getUserByUserName(account);
                if (u != null)
                {
                    mUser = u;
                }
                else
                {
                    mUser.setUserName(account);
                    mUser.setOapUid(0);
                    mUser.setOapUnitId(0);
                }
            }

            String password = etPassword.getText().toString().trim();
            // Both the trimmed name and the trimmed password must be non-empty.
            if (TextUtils.isEmpty(mUser.getUserName()) || TextUtils.isEmpty(password))
            {
                NdLoginComFun.ShowToast(LoginActivity.this, R.string.nd_empty_account);
            }
            else
            {
                // mPassword is non-null only while the field still holds the untouched "*******"
                // placeholder. In that case the stored encrypted password and MD5 are kept;
                // otherwise the typed text is encrypted and hashed.
                if (mPassword == null)
                {
                    mUser.setUserPass(NdLoginComFun.RSAEncrypt(password, RSA_MODULUS, RSA_EXPONENT));
                    mUser.setUserPassMd5(NdLoginComFun.Md5Digest(password));
                }
                // The account is marked saved every time; setAccountData reuses a stored password
                // only when this flag is true.
                mUser.setIsSaveAccount(true); 
                PubFunction.hideKeyboard(LoginActivity.this,etAccount);
                PubFunction.hideKeyboard(LoginActivity.this,etPassword);
                new ProgressLogin(LoginActivity.this,R.string.nd_login_logining).execute();
            }
         }
         else
         {
        	 Toast.makeText(this, "请连接网络后再尝试！", Toast.LENGTH_SHORT).show();
         }
     }
    private void doForgetPassword(){
        // Opens the forgotten-password page in the library web view; the address and title go
        // through the WEB and TITLE extras.
        Intent intentToOpenUrl = new Intent(this, NdOpenUrl.class);
        Bundle extra = new Bundle();
        extra.putString("WEB", "http://reg.example/forget?appid=101&returnurl=http://reg.example/ucenter&style=yzhm");
        extra.putString("TITLE", getString(com.nd.android.u.oap.zxedu.R.string.forget_pass_title));
        intentToOpenUrl.putExtras(extra);
        this.startActivity(intentToOpenUrl);
    }
    private void doRegist(){
        Intent intentToExperience = new Intent(this, ExperienceActivity.class);
        // The result comes back to onActivityResult under request code TO_EXPERIENCE.
        startActivityForResult(intentToExperience, TO_EXPERIENCE);
    }

     View.OnClickListener onDropDown = new View.OnClickListener()
     {
         public void onClick(View v) {
             if(mUserPopup == null)
             {
                 // The popup is anchored to linearLayout1. A null pick clears mUser and both
                 // fields, so doLogin will create a fresh UserInfo.
                 mUserPopup = new NdUserPopup(linearLayout1, new NdUserPopup.IUserOper()
                 {
                     @Override
                     public void onSelectUser(UserInfo user)
                     {
                         if (user != null)
                         {
                             mUser = user;
                             setAccountData(mUser);
                         }
                         else
                         {
                             mUser = null;
                             etAccount.setText(null);
                             etPassword.setText(null);
                         }
                     }
                 });
             }
             mUserPopup.show(Gravity.NO_GRAVITY);
         }
     };


     /**
      * Kind of the last password edit: beforeTextChanged sets it and afterTextChanged reads it. 0
      * means same length, 1 means the text grew, 2 means it shrank. Both password watchers share
      * it.
      */
     private int mEditType = 0;
     private TextWatcher onTextChange = new TextWatcher(){

         @Override
         public void afterTextChanged(Editable s) {
             // A trailing space is deleted and rejected. Changing the Editable here calls the
             // watchers again with the shorter text.
             if(s.length() > 0) {
                 int pos = s.length() - 1;
                 char c = s.charAt(pos);
                 //判断输入的是否为空
                 if ( c == ' ') {
                     s.delete(pos, pos + 1);
                     Toast.makeText(LoginActivity.this, getString(R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
                     return;
                 }
             }
             // Growth masks all but the last character and delays masking the rest; shrinking
             // masks everything at once; a same-length edit adds no spans.
             switch (mEditType) {
             case 1:
                 //单个输入
                 chgIconShow(s);
                 break;
             case 2:
                 chgAllIconShow(s);
                 break;

             default:
                 break;
             }
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             //判断是否输入还是粘贴
             if (count == after) {
                 //粘贴
                 mEditType = 0;
             }else if (count < after) {
               //输入
                 mEditType = 1;
             }else {
               //删除
                 mEditType = 2;
             }
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
             //未使用
         }

     };

     /**
      * At most one timer is pending. A Timer cannot be reused after cancel, so each keystroke
      * cancels the old one and creates a new one.
      */
     private Timer mTimer;
     /**
      * Time of the last scheduling. It starts at 0, so the first keystroke always takes the else
      * branch.
      */
     private long currentTimeMillis = 0l;
     private final long DELAY_TIME = 1000;//1秒
     private void chgIconShow(final Editable s) {
         //当最后一次小于DELAY_TIME时，视为继续输入
         if (System.currentTimeMillis() - currentTimeMillis < DELAY_TIME) {
             mTimer.cancel();
             //替换掉最后输入的*号
             chgIconShowPlus(s);
             currentTimeMillis = System.currentTimeMillis();
             mTimer = new Timer();
             mTimer.schedule(new TimerTask() {

                 @Override
                 public void run() {
                     //发送信息切换全部*号
                     Message msg = new Message();
                     msg.what = 1;
                     msg.obj = s;
                     // TimerTask runs on the timer's own thread, so the spans are applied through
                     // chgHandler on the thread that built the activity.
                     chgHandler.sendMessage(msg);

                 }
             }, DELAY_TIME);
         } else {
             if (mTimer != null) {
                 mTimer.cancel();
             }
             mTimer = new Timer();
             currentTimeMillis = System.currentTimeMillis();
             mTimer.schedule(new TimerTask() {

                 @Override
                 public void run() {
                     //发送信息切换全部*号
                     Message msg = new Message();
                     msg.what = 1;
                     msg.obj = s;
                     chgHandler.sendMessage(msg);
                 }
             }, DELAY_TIME);
         }
     }

     @Override
     protected void onDestroy() {
         // Cancelling stops a pending task from posting to chgHandler after the activity is gone.
         if (mTimer != null) {
             mTimer.cancel();
         }
         super.onDestroy();
     }

     private Handler chgHandler = new Handler() {
         public void handleMessage(android.os.Message msg) {
             //准备好了切换
             if (msg.what == 1) {
                 Editable s = (Editable)msg.obj;
                 chgAllIconShow(s);
             }
         };
     };



     /**
      * 延时完成切换
      *
      * @param s
      */
     private void chgIconShowPlus(Editable s) {
         // Covers every character except the newest with a star. Example: "abc" gets spans on
         // indices 0 and 1, so "c" stays readable.
         String contentStr = s.toString();
         int len = contentStr.length();
         if (len > 0) {
             // One drawable is shared by every span. Its bounds are a square the width of the
             // image, moved 15 pixels down.
             Drawable d = getResources().getDrawable(com.nd.android.u.oap.zxedu.R.drawable.xy_star);// 找到图片
             int iconSize = d.getIntrinsicWidth();
             d.setBounds(0, 15, iconSize, iconSize + 15);// 设置起始位置、结束位置
             //*号替换前个输入的
             for (int i = 0; i < len - 1; i++) {
                 ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                 s.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             }
         }
     }

     private void chgAllIconShow(Editable s) {
         // Covers every character. Example: "abc" gets spans on indices 0, 1 and 2.
         String str = s.toString();
         int len = str.length();
         if (len > 0) {
             Drawable d = getResources().getDrawable(com.nd.android.u.oap.zxedu.R.drawable.xy_star);// 找到图片
             int iconSize = d.getIntrinsicWidth();
             d.setBounds(0, 15, iconSize, iconSize + 15);// 设置起始位置、结束位置
             //全*号显示
             for (int i = 0; i < len; i++) {
                 ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                 s.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             }
         }
     }

     private void setAccountData(UserInfo nowAccount)
     {
         // The name watcher is added after setText, so filling in the name does not fire it and
         // wipe the password.
         String userName = nowAccount.getUserName();
         etAccount.setText(userName);
         etAccount.addTextChangedListener(watcherUsernameChange);

         mPassword = nowAccount.getUserPass();
         // The password watcher is removed before the placeholder is written, so writing "*******"
         // does not null mPassword. It is added back only for remembered accounts.
         etPassword.removeTextChangedListener(watcherPasswordChange);
         // A stored password is reused only when the account was saved and the value is non-empty.
         // Otherwise mPassword becomes null and whatever is typed gets encrypted.
         if (!nowAccount.getIsSaveAccount() || TextUtils.isEmpty(mPassword))
         {
             mPassword = null;
         }
         else
         {
             if (!TextUtils.isEmpty(userName))
             {
                 // The real password is never shown; seven stars stand for it and are then covered
                 // with star images.
                 etPassword.setText("*******");
                 chgAllIconShow(etPassword.getEditableText());
             }
             etPassword.addTextChangedListener(watcherPasswordChange);
         }

         if (mLocalSwitchUser)
         {
             LoginPro.getInstance(LoginActivity.this).setUserInfo(nowAccount);
         }
     }


     /**
      * Request code for the trial picker; iniView also compares the REGIST_MOBILE extra against
      * it.
      */
     private final int TO_EXPERIENCE = 101;

    private TextWatcher watcherPasswordChange = new TextWatcher()
     {
          @Override
          public void afterTextChanged(Editable s) {
              // Any change to the password field drops the remembered password, so doLogin
              // encrypts the new text. The masking that follows is the same as in onTextChange.
              mPassword = null;
              if(s.length() > 0) {
                  int pos = s.length() - 1;
                  char c = s.charAt(pos);
                  //判断输入的是否为空
                  if ( c == ' ') {
                      s.delete(pos, pos + 1);
                      Toast.makeText(LoginActivity.this, getString(R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
                      return;
                  }
              }
              switch (mEditType) {
              case 1:
                  //单个输入
                  chgIconShow(s);
                  break;
              case 2:
                  chgAllIconShow(s);
                  break;

              default:
                  break;
              }
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              //判断是否输入还是粘贴
              if (count == after) {
                  //粘贴
                  mEditType = 0;
              }else if (count < after) {
                //输入
                  mEditType = 1;
              }else {
                //删除
                  mEditType = 2;
              }
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
              //未使用
          }
     };

     private TextWatcher watcherUsernameChange = new TextWatcher()
     {

          @Override
          public void afterTextChanged(Editable s) {
              // Editing the account name drops the remembered password and empties the password
              // field. Emptying it also fires the password watchers.
              mPassword = null;
              etPassword.setText(null);
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              //未使用
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
              //未使用
          }
     };

     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event)
     {
         // Back works in three levels. The trial-name layout restores the normal layout and the
         // last user; a visible identity panel is hidden. Otherwise the finish callback gets null,
         // resources are released and the activity finishes, then control falls into default so
         // super.onKeyDown's result is returned.
         boolean bvalue = true;
         switch (keyCode)
         {
         case KeyEvent.KEYCODE_BACK:            
             // Rebuilds the same state iniView sets up when no USER extra arrives.
             if(linearLayout11.isShown())
             {
                 linearLayout11.setVisibility(View.GONE);
                 linearLayout1.setVisibility(View.VISIBLE);
                 regist.setVisibility(View.VISIBLE);
                 mUser = LoginPro.getInstance(LoginActivity.this).getLastUserInfo();
                 mPostedData = new Bundle();
                 mPostedData.putSerializable("USER", mUser);
                 mPostedData.putBoolean("CAN_SWITCH_USER", true);
                 mPostedData.putBoolean("LOCAL_SWITCH_USER", false);
                 mPostedData.putInt("LOGIN_TYPE", mType);
                 mType = 1;
            if (mUser != null )
            {        
               setAccountData(mUser);
               this.mLocalSwitchUser = false;
            }
                 break;
             }
             else if(activeView != null && activeView.getVisibility() == View.VISIBLE)
             {
                 activeView.setVisibility(View.GONE);
                 break;
             }
             else
             {
                 NdMiscCallbackListener.onFinishLoginProcess(null);
                 clearSysResource();
                 this.finish();
             }
         default:
             bvalue = super.onKeyDown(keyCode, event);
             break;
         }
         return bvalue;
     }
     @Override
     public void onWindowFocusChanged(boolean hasFocus) {
         super.onWindowFocusChanged(hasFocus);         
         // Sets the drop-down button to the account field's height, and to the width of its right
         // drawable when there is one. The field's measured height is ready once the window has
         // focus.
         if(btnDropDown.getVisibility() == View.VISIBLE)
         {
             int iheight = etAccount.getMeasuredHeight();                          
             ViewGroup.LayoutParams lp = btnDropDown.getLayoutParams();
             Drawable[] ds = etAccount.getCompoundDrawables();
             lp.height = iheight;
             // Compound drawables come in left, top, right, bottom order, so index 2 is the right
             // one.
             if(ds[2] != null)
             {
                 lp.width = ds[2].getIntrinsicWidth();
             }
              btnDropDown.setLayoutParams(lp);
         }
     }
     
 private TextView tvForgetPassword;
 private ActiveIdentityAdpater identityAdapter;
 
 private View activeView;
 
 
 
 private OapUnBindList unBindList;  
 
 /**
  * Fetches the bind list for the given school id and returns the first entry whose unit id is
  * 96160. It returns null when nothing matches, when the list is null, or on an HTTP or JSON
  * failure.
  */
 public BindUser validateInentity(String schoolid) {
     try {
         OapUserCom com = OapComFactory.getInstance().getOapUserCom();
         com.setSid(schoolid);
         List<BindUser> list = com.getBindUserList(-1);
         if (list != null) {
             for (BindUser user : list) {
                 if (user.getUnitid() == 96160) {
                     return user;
                 }
             }
         }
     } catch (HttpException e) {
         e.printStackTrace();
     } catch (JSONException e) {
         e.printStackTrace();
     }
     return null;
 }
     
   /**
    * Background task that turns off the binding display with setDispBind(false). On success it
    * saves the activeUnhint flag for this user, so later logins with a non-zero oap uid skip the
    * unbind query, and then runs the base login.
    */
   private class NoBind extends LoginTask
   {

        public NoBind(Context context, int resId, UserInfo userinfo)
        {           
            super(context, resId, userinfo,null);
        }            

        @Override
        protected void doSuccess()
        {            
            super.doSuccess();
            // After success the identity panel is hidden.
            activeView.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // The message is appended before the call, so a -1 return already has text ready.
            mErrorMsg.append("对不起，设置失败，请重试");
            boolean result = false;
            try
            {
                // A ComException leaves result false, so the task returns -1.
                result = new PreRegisterCom(mContext).setDispBind(false);
            }
            catch (ComException e)
            {
                e.printStackTrace();
            }
            if(result)
            {
                ConfigHelper.saveBooleanKey(mContext, String.valueOf(LoginActivity.this.mUser.getUapUid()), "activeUnhint", true);
                return super.doInBackground(params);
            }
            else
            {
                return -1;
            }         
        }

   }

/**
 * Background login that sets type in doInBackground, which doSuccess routes on. TO_NEXT finishes
 * with callbacks, TO_ACTIVE opens activation for the only identity with no way back, and TO_SELECT
 * fills the identity panel.
 */
private class ProgressLogin extends ProgressTask
{     
    private int type = 0;
    private final static int TO_NEXT = 0;
    private final static int TO_SELECT = 1;
    private final static int TO_ACTIVE = 2;    
       
    public ProgressLogin(Context context, int resId)
    {
        super(context, resId);
    }
    

    
    @Override
    protected void doSuccess()
    {
        if(type == TO_NEXT)
        {
            NdMiscCallbackListener.onBeforeFinishLoginProcess(mUser);     //登录成功后
            NdMiscCallbackListener.onFinishLoginProcess(mUser);     //登录成功后
            LoginActivity.this.finish();
        }
        else
        {
            // type is TO_ACTIVE or TO_SELECT only after unBindList and its list were found
            // non-empty.
            ArrayList<OapUser> oapList = unBindList.getOapUserlist();
            if(type == TO_ACTIVE)
            {
                Intent intent = new Intent(LoginActivity.this, ActiveIdentity.class);
                intent.putExtra("oapuser", oapList.get(0));
                intent.putExtra("needBack", false);
                intent.putExtra("userinfo", mUser);
                startActivity(intent);
                LoginActivity.this.finish();
            }
            else if(type == TO_SELECT)
            {            
                if (identityAdapter==null)
                {
                    identityAdapter= new ActiveIdentityAdpater(LoginActivity.this,0);
                }
                identityAdapter.setIdentityList(oapList);
                lvIdentity.setAdapter(identityAdapter);  
                activeView.setVisibility(View.VISIBLE);
            }
        }       
    }

    @Override
    protected Integer doInBackground(Void... params)
    {      
        // A return of 0 means success; any other value skips all follow-up work and is returned
        // unchanged.
        int ireturn = LoginPro.getInstance(LoginActivity.this).userLogin(mType, mAppId, mUser, mErrorMsg);
        if(ireturn == 0)
        { 
            // The unbind query is skipped when the user has an oap uid and the prompt was
            // dismissed before. unBindList then keeps the value from an earlier run in this
            // activity, or null if there was none.
            if(mUser.getOapUid() != 0 && ConfigHelper.loadBooleanKey(mContext, String.valueOf(mUser.getUapUid()), "activeUnhint"))
            {
            }
            else
            {    
                GlobalVariable.getInstance().setSysconfiguration(mUser);
                try
                {
                    // A failed sid check returns -1 with a message; a passing one is recorded in
                    // GlobalVariable.
                    boolean sidOk = new PreRegisterCom(LoginActivity.this).checkSid();
                    if(!sidOk)
                    {
                        mErrorMsg.append("验证信息失败!请重试");
                        return -1;
                    }
                    GlobalVariable.getInstance().setHasCheckPreSid(true);
                    unBindList = new PreRegisterCom(LoginActivity.this).getUnbindList();
                    // When the server says not to display the list, the flag is saved so the next
                    // login skips the query.
                    if(unBindList!=null&&!unBindList.isDisplay())
                    {
                        ConfigHelper.saveBooleanKey(mContext, String.valueOf(mUser.getUapUid()), "activeUnhint", true);
                    }
                }
                catch (ComException e)
                {
                    e.printStackTrace();
                    mErrorMsg.append("获取未绑定单位列表异常!请重试");
                    return -1;
                }             
            }
            
            // The list must be present and non-empty, and the user must have no oap uid yet or the
            // server must ask for display. Example: uid 0 with one identity gives TO_ACTIVE, three
            // identities give TO_SELECT, and uid 5 with display off gives TO_NEXT.
            if(unBindList!=null&&(mUser.getOapUid() == 0 || unBindList.isDisplay())&&unBindList.getOapUserlist()!=null&&unBindList.getOapUserlist().size()!=0)
            {          
                ArrayList<OapUser> oapList = unBindList.getOapUserlist();
                if(oapList!=null&&oapList.size()!=0)
                {
                   if(oapList.size()==1)
                   {
                       
                    type = TO_ACTIVE;
                   }
                   else 
                   {
                    type = TO_SELECT;
                       
                   }
                }
            }
            else
            {
                type = TO_NEXT;
                // If onLoginProcess returns false, the result becomes the process error string id,
                // so the login is not reported as success. msFirstLogin comes from the base class.
                boolean b= NdMiscCallbackListener.onLoginProcess(mUser);
                if(!b)
                {
                    ireturn = R.string.nd_login_process_error;
                }
                else  //成功
                {
                    WeiBoModuler.loginSid(msFirstLogin);
                }
            }
        }
        return ireturn;
    }
}

}
