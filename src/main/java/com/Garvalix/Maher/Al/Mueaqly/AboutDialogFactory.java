package com.Garvalix.Maher.Al.Mueaqly;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog create(Context context) {
        // The title resource is a format string that takes the app name as its one argument.
        String dialogTitle = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        // The same themed wrapper is used to inflate the content and to build the dialog below, so
        // the AboutDialog style applies to both.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView loadAppName = (TextView) layout.findViewById(R.id.app_version);
        if (loadAppName != null) {
            // The version is formatted into the resource and the result is parsed as HTML, so
            // markup in the resource is rendered. If the package lookup fails, an empty version is
            // inserted.
            loadAppName.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getAppVersion(context)})));
        }
        TextView appDeveloper = (TextView) layout.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // The developer name is wrapped in bold tags before HTML parsing, and the view is
            // forced visible whatever the layout's default is.
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>Example Developer</b>"})));
            appDeveloper.setVisibility(View.VISIBLE);
        }
        TextView appBuildTag = (TextView) layout.findViewById(R.id.build_version);
        if (appBuildTag != null) {
            appBuildTag.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.1/334"}));
        }
        TextView appCopyright = (TextView) layout.findViewById(R.id.copyright);
        if (appCopyright != null) {
            appCopyright.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }

        View separatorView = layout.findViewById(R.id.about_separator);
        if (separatorView != null) {
            separatorView.setVisibility(View.VISIBLE);
        }
        View andromoPromo = layout.findViewById(R.id.about_andromo);
        if (andromoPromo != null) {
            andromoPromo.setVisibility(View.GONE);
        }
        View andromoLogo = layout.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }
        View andromoTitle = layout.findViewById(R.id.andromo_banner);
        if (andromoTitle != null) {
            andromoTitle.setVisibility(View.GONE);
        }
        TextView textView = (TextView) layout.findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        // The return value of this call is not used, and the analytics notice below is hidden
        // either way.
        AnalyticsTracker.isEnabled();
        View analyticsNotice = layout.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // With a null listener, the OK button only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(dialogTitle).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Reads this app's own versionName from the package manager and returns an empty string when
     * the package is not found.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
    }
}
