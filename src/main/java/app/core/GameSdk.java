/*
 * Holds the SDK's process-wide state and runs its start-up sequence. init checks its arguments and
 * stores the secret, activity, app id and callback. It then registers an activity lifecycle
 * tracker and posts a message to a main-thread handler. That handler reads the user agent and
 * requests remote configs; the config result comes back as a second message that sets the
 * initialized flag and calls the init callback. Other classes call isInitialized, getActivity and
 * getUserId, so they depend on this sequence having completed.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import app.gamedata.ActivityLifecycleTracker;
import app.gamedata.GameDataApi;
import app.login.FacebookLoginManager;
import app.login.GoogleSignInHelper;
import app.login.LeyoServerLogin;
import app.net.RequestSigner;

/**
 * SDK管理类:
 * Activity管理，初始化
 */
public class GameSdk {

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile GameSdk instance;

    private Activity activity = null;

    private String appId = "";
    /**
     * Default value until init overwrites it with the version read from the activity.
     */
    private String sdkVersion = "1.0.0";
    /**
     * Holds the text "null" until the user-agent message has been handled.
     */
    private String userAgent = "null";
    private String configData = ""; // Configs信息
    private LeyoGameInitCallback initCallback;
    private ActivityLifecycleTracker activityLifecycleTracker;
    /**
     * Set to true only when the config request succeeds; a failed request writes false.
     */
    private boolean initialized = false; // 是否初始化过

    private final int MSG_INIT_RESULT = 0x00;
    private final int MSG_USER_AGENT = 0x01;

    public static GameSdk getInstance() {
        if (instance == null) {
            synchronized (GameSdk.class) {
                if (instance == null) {
                    instance = new GameSdk();
                }
            }
        }
        return instance;
    }

    public GameSdk() {

    }

    /**
     * Bound to the main looper, so both message kinds are handled on the UI thread wherever they
     * were sent from. The initialized flag and the init callback are therefore updated and fired
     * on that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_RESULT: // 初始化结果
                    // The handler casts obj to Boolean, so every MSG_INIT_RESULT sender must put a
                    // Boolean there. The result is kept even when init was given no callback.
                    initialized = (Boolean) msg.obj;
                    if (initCallback != null) {
                        initCallback.onInitialized(initialized);
                    }
                    break;
                case MSG_USER_AGENT: // userAgent
                    // The config request starts only after userAgent has been read here.
                    userAgent = BasicInfoUtil.getUserAgent(activity);
                    LeyoLogUtil.logI("LeyoGameCore userAgent\n" + userAgent);
                    requestConfig();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Either outcome becomes a MSG_INIT_RESULT message carrying a Boolean, so the init callback
     * hears once per request, on the main thread. configData is written only on success; after a
     * failure it keeps its previous value.
     */
    private void requestConfig() {
        GameDataApi.getInstance().getConfigs(activity, new LeyoConfigsCallback() {
            @Override
            public void onSuccess(String data, String xmlKey) {
                configData = data;
                Message msg = new Message();
                msg.what = MSG_INIT_RESULT;
                msg.obj = true;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.what = MSG_INIT_RESULT;
                message.obj = false;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 设置DEBUG模式
     * @param isDebug 是否是调试
     */
    public void setDebugMode(boolean isDebug) {
        LeyoLogUtil.setDebug(isDebug);
        RequestSigner.setDebugEnabled(isDebug);
    }

    /**
     * 获得App Id
     *
     * @return App Id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获得ConfigData
     *
     * @return 配置Json
     */
    public String getConfigData() {
        return configData;
    }

    /**
     * 사용자 ID 가져오기
     *
     * @return 사용자 ID
     */
    public String getUserId() {
        // The uid lives in the login singleton, and setUserToken writes the same field, so a token
        // set there is what this returns.
        return LeyoServerLogin.getInstance().getUid();
    }

    /**
     * 获得userAgent
     *
     * @return userAgent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * 获得sdkVersion
     *
     * @return sdkVersion
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 是否初始化过
     *
     * @return Boolean
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化方法初始化SDK
     * 调用其他方法请调用初始化成功
     *
     * @param activity Android游戏项目的Activity
     * @param appId    App Id
     * @param secret   app秘钥
     * @param callback 初始化成功回调
     */
    public void init(Activity activity, String appId, String secret, LeyoGameInitCallback callback) {
        // Each rejected argument ends init before any state is stored, and the callback receives
        // false synchronously. An empty secret is the only rejected case that is not logged.
        if (activity == null) {
            LeyoLogUtil.logE("activity is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LeyoLogUtil.logE("appid is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        // 사용할 app秘钥
        RequestSigner.setAppSecret(secret);

        // Stored before the user-agent message is posted, because that handler and the config
        // request both use this activity.
        this.activity = activity;
        this.appId = appId;
        this.initCallback = callback;
        this.sdkVersion = BasicInfoUtil.getVersion(activity);

        // 활동 라이프사이클 콜백 등록
        registerLifecycle(this.activity);

        // userAgent
        handler.sendEmptyMessage(MSG_USER_AGENT);
    }


    public Activity getActivity() {
        return this.activity;
    }

    /**
     * 사용자 UID 설정
     * @param token 사용자 UID
     */
    public void setUserToken(String token) {
        LeyoServerLogin.getInstance().setUid(token);
    }

    /*생명주기*/

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Forwards every result to both sign-in helpers, Facebook first and then Google, with the same
     * codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook 로그인 결과 처리
        FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

        // Google 로그인 결과 처리
        GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void registerLifecycle(final Activity activity) {
        // Once the tracker has been created, later calls do nothing. Registration goes through the
        // Application, so the tracker sees every activity of the app, not just this one.
        if (activity != null && activityLifecycleTracker == null) {
            // UI 스레드에서 활동 라이프사이클 콜백을 등록합니다.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityLifecycleTracker = new ActivityLifecycleTracker();
                    activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleTracker);
                }
            });
        }

    }
}
