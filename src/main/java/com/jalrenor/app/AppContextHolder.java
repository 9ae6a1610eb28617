/*
 * Keeps one shared holder for the context given to init and, once a theme id is set, a
 * ContextThemeWrapper over it; getContext returns whichever is current. init and setTheme each
 * rebuild the returned context from the stored base context and theme id.
 */
package com.jalrenor.app;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Holds the application context for code that has none at hand. Once a theme is set, getContext
 * returns a context with that theme, so the views built after it use the theme.
 */
public class AppContextHolder {
    private static AppContextHolder instance;

    private Context baseContext;
    private Context context;
    /**
     * 0 means no theme, and init then stores the plain context.
     */
    private int themeId;

    public static synchronized AppContextHolder getInstance() {
        if (instance == null) {
            instance = new AppContextHolder();
        }
        return instance;
    }

    /**
     * A theme set earlier is kept for the new context.
     */
    public static void init(Context context) {
        AppContextHolder holder = getInstance();
        holder.baseContext = context;
        holder.context = holder.themeId == 0 ? context : new ContextThemeWrapper(context, holder.themeId);
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public void setTheme(int themeId) {
        this.themeId = themeId;
        // Wraps the stored base context, not the current one, so repeated calls replace the
        // wrapper instead of nesting wrappers.
        context = new ContextThemeWrapper(baseContext, themeId);
    }
}
