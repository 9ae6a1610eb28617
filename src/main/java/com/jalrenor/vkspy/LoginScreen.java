package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.Navigator;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ScaleUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.view.RoundedImageView;
import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;

public class LoginScreen extends Controller {
    private CircleDotView progressView;
    private TextView statusText;
    private Button loginButton;

    public LoginScreen() {
        super(12);
    }

    private void authorize() {
        AuthorizationManager authManager = AuthorizationManager.getInstance();

        if (authManager.hasAccessTokens()) {
            setAuthorizationInProgress(true);
            authManager.checkAuthorizations(new AuthorizationManager.AuthCheckCallback() {
                @Override
                public void onCheckResult(boolean result) {
                    if (result)
                        openProfile();
                    else
                        LoginScreen.this.setAuthorizationInProgress(false);
                }
            });
        } else {
            String clientId = authManager.getClientIds()[0];
            authManager.login(clientId, this, new AuthorizationManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    LoginScreen.this.openProfile();
                }
            });
        }
    }

    private void openProfile() {
        AuthorizationManager authManager = AuthorizationManager.getInstance();
        int userId = authManager.getUserId();
        UserProfileScreen userProfilePage = new UserProfileScreen(userId);
        Navigator navigator = new Navigator(userProfilePage, 10);
        getActivity().setRootController(navigator);
    }

    private void setAuthorizationInProgress(boolean inProgress) {
        if (inProgress) {
            statusText.setText(R.string.authorization_please_wait);
            progressView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            statusText.setText(R.string.login_message);
            progressView.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();
        Context context = getContext();
        AppSettings appSettings = AppSettings.getInstance();
        int accentColor = appSettings.getAccentColor();
        int backgroundColor = AppSettings.withAlpha(accentColor, 85.0f / 100);
        int padding = appSettings.getPadding();

        setBackgroundColor(backgroundColor);

        RelativeLayout layout = new RelativeLayout(context);
        setView(layout);

        int size = Math.min(getViewWidth() - padding * 2, getViewHeight() - padding * 2);
        size = Math.min(size, DisplayUtils.dpToPx(320));

        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(centerLayout, params);

        Space space = new Space(context);
        centerLayout.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding));

        RoundedImageView logoView = new RoundedImageView(context);
        logoView.setFitMode(ScaleUtils.FitMode.Fit);
        logoView.setImageDrawable(ResourceHelper.getDrawable(R.mipmap.logo));
        centerLayout.addView(logoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        space = new Space(context);
        centerLayout.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 2));

        statusText = new AppTextView(context);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.WHITE);
        statusText.setMaxLines(Integer.MAX_VALUE);
        centerLayout.addView(statusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        space = new Space(context);
        centerLayout.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 2));

        RelativeLayout controlsLayout = new RelativeLayout(context);
        centerLayout.addView(controlsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressView = new CircleDotView(context, Color.WHITE);
        controlsLayout.addView(progressView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loginButton = new Button(context);
        loginButton.setBackgroundColor(accentColor);
        loginButton.setTextColor(Color.WHITE);
        loginButton.setText(R.string.authorize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            loginButton.setStateListAnimator(null);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginScreen.this.authorize();
            }
        });
        controlsLayout.addView(loginButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (AuthorizationManager.getInstance().hasAccessTokens())
            authorize();
        else
            setAuthorizationInProgress(false);
    }
}
