/*
 * Fills the info screen with app and device details plus a description, and wires five tappable
 * frames to store, web, developer-page and e-mail actions. populateInfo gathers package values,
 * the SDK and release strings, and the last version check that VersionChecker reads through
 * SettingsStore. It formats them into a header resource and joins the result with the description
 * array into one TextView. An exception anywhere in populateInfo silently stops the remaining
 * setup, so listeners after the failing step are never set.
 */
package eu.valriza.education.plnumberplate;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.education.plnumberplate.prefs.SettingsStore;
import eu.valriza.education.plnumberplate.tools.AppUtils;
import eu.valriza.education.plnumberplate.tools.VersionChecker;

public class InfoFragment extends Fragment {

    protected void populateInfo(View view, Bundle savedInstance) {

        try {

            String appTitle = getResources().getString(R.string.app_name);
            String appPackage = AppUtils.getPackageInfoValue(getActivity(), 1);
            String appVersion = AppUtils.getPackageInfoValue(getActivity(), 2);
            String appBuild = AppUtils.getPackageInfoValue(getActivity(), 3);
            String appDate = "2019-09-30";
            String sdkVersion = AppUtils.intToString(android.os.Build.VERSION.SDK_INT);
            String rlsVersion = Build.VERSION.RELEASE;

            SettingsStore settings = new SettingsStore(getActivity());

            VersionChecker.VersionInfo versionInfo = null;

            // A failed version lookup leaves versionInfo null, so the header shows "-" for the
            // last check.
            try {
                VersionChecker versionChecker = new VersionChecker(settings);
                versionInfo = versionChecker.getVersionInfo();
            } catch (Exception ex) {
            }

            String lastChecked = "-";

            // the stored check time is in minutes
            if (versionInfo != null) {
                // The long literal forces long arithmetic: 30 minutes becomes 1,800,000 ms, and
                // minute counts past about 35,791 would overflow int at this step.
                lastChecked = DateFormat.format("yyyy-MM-dd", versionInfo.checkMinutes * 60000L).toString() + " (" + AppUtils.intToString(versionInfo.versionCode) + ")";
            }


            // Format arguments in order are title, package, version with build, date, release with
            // SDK level, and last check.
            String infoHeader = String.format(getResources().getString(R.string.ai_info_header),
                appTitle,
                appPackage,
                appVersion + " (" + appBuild + ")",
                appDate,
                rlsVersion + " (" + sdkVersion + ")",
                lastChecked);

            // "#" in the formatted header marks line breaks: "a#b#c" becomes a, b and c on
            // separate lines with no trailing separator.
            String[] infoTokens = infoHeader.split("#");
            String infoSubhead = "";
            String infoData = "";

            if (infoTokens.length > 0) {
                for (int ii = 0; ii < infoTokens.length; ii++) {
                    infoSubhead += (ii < infoTokens.length - 1) ? infoTokens[ii] + System.getProperty("line.separator") : infoTokens[ii];
                }
            }

            String[] appDesc = getResources().getStringArray(R.array.array_application_description);

            if (appDesc.length > 0) {
                for (int ii = 0; ii < appDesc.length; ii++) {
                    // Unlike the header lines, each description line ends with a separator,
                    // including the last.
                    infoData += appDesc[ii] + System.getProperty("line.separator");
                }
            }

            TextView tvInfoData = (TextView) view.findViewById(R.id.amfi_tv_data);
            // Header, one blank line, then the description.
            tvInfoData.setText(infoSubhead + System.getProperty("line.separator") + System.getProperty("line.separator") + infoData);

            FrameLayout flVersion = (FrameLayout) view.findViewById(R.id.amfi_fl_check_version);

            flVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the Play Store prefix followed by the package variant that
                    // getPackageVariant returns for false.
                    AppUtils.openUrl(getActivity(), getActivity().getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageVariant(getActivity(), false));

                }
            });

            FrameLayout flRate = (FrameLayout) view.findViewById(R.id.amfi_fl_rate);

            flRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openMarket(getActivity(), AppUtils.getPackageVariant(getActivity(), false));
                }
            });

            FrameLayout flOurWWW = (FrameLayout) view.findViewById(R.id.amfi_fl_our_www);

            flOurWWW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(getActivity(), getResources().getString(R.string.tf_www_company_full));
                }
            });

            FrameLayout flOurMore = (FrameLayout) view.findViewById(R.id.amfi_fl_our_more);

            flOurMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openDeveloperPage(getActivity());
                }
            });


            FrameLayout flSendEmail = (FrameLayout) view.findViewById(R.id.amfi_fl_send_email);

            flSendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String emailAddress = getResources().getString(R.string.tf_email);
                    final String emailAppname = AppUtils.getPackageVariant(getActivity(), false);
                    // The version argument is always passed as an empty string.
                    final String emailVersion = "";

                    AppUtils.sendEmail(getActivity(), emailAddress, emailAppname, emailVersion);

                }
            });

        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        populateInfo(view, savedInstanceState);

        return view;
    }
}
