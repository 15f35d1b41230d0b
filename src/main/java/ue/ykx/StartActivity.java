/*
 * Waits DELAY milliseconds, then routes once to the right screen and closes itself. The delayed
 * navigateTask and the experience-account click both end in navigate. onClick and onDestroy remove
 * the pending task first, so navigation cannot run twice or after the screen is gone. navigate
 * picks a main screen by login authorization, or falls back to the login page.
 */
package ue.ykx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.util.UserManager;

/**
 * 启动页. 稍停后进入登录页; 若已登录的主页面还在后台(按返回键退到后台), 则回到该主页面.
 * 点击"体验账号"则在登录页之上打开体验账号页.
 */
public class StartActivity extends Activity implements View.OnClickListener {

    /**
     * 启动页停留的时间(毫秒)
     */
    public static final long DELAY = 1500L;

    /**
     * Created while the activity is built on the main thread, so the delayed task runs on the main
     * thread too.
     */
    private final Handler handler = new Handler();

    private final Runnable navigateTask = new Runnable() {
        @Override
        public void run() {
            navigate(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.tv_experience).setOnClickListener(this);
        handler.postDelayed(navigateTask, DELAY);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_experience) {
            handler.removeCallbacks(navigateTask);
            navigate(true);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(navigateTask);
        super.onDestroy();
    }

    /**
     * @param experience true: 登录页之上再打开体验账号页
     */
    private void navigate(boolean experience) {
        // Stays null on the experience path, for a logged-out or exited session, and for an
        // authorization that matches none of the three apps. Null leads to the login page.
        Class<?> main = null;
        // 主页面退到后台时 UserManager.isExit() 为 false
        if (!experience && !UserManager.isExit() && PrincipalUtils.isAuthenticated(this)) {
            LoginAuthorization loginAuthorization = PrincipalUtils.getLoginAuthorization(this);
            if (LoginAuthorization.mgmtApp.equals(loginAuthorization)) {
                main = MainBossActivity.class;
            } else if (LoginAuthorization.salesmanApp.equals(loginAuthorization)) {
                main = MainActivity.class;
            } else if (LoginAuthorization.logisticsApp.equals(loginAuthorization)) {
                main = LogisticalMainActivity.class;
            }
        }
        if (main != null) {
            Intent intent = new Intent(this, main);
            // REORDER_TO_FRONT brings an existing instance of that screen forward in the task
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            if (experience) {
                // Started right after the login page, so it sits above login and back returns
                // there.
                startActivity(new Intent(this, SimulationAccountActivity.class));
            }
        }
        // Finishes on every path, so back never returns to the start page.
        finish();
    }
}
