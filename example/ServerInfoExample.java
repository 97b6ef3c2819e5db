/*
 * Prints one labelled line for each value the ServerInfo getters return, in a fixed order, so the
 * output shows every setting a server is given. The labels are padded to one width so the values
 * line up in a column.
 */
import java.util.Arrays;
import java.util.Date;

import com.melnoto.utils.ServerInfo;

/** Prints every setting that ServerInfo hands a server. */
public class ServerInfoExample {

    /**
     * Declares Exception because getProductBuildTimeInMillis throws ParseException when the build
     * time does not match its format, as the test checks; such a failure ends the run after the
     * lines already printed.
     */
    public static void main(String[] args) throws Exception {
        System.out.println("company short name:  " + ServerInfo.getCompanyShortName());
        System.out.println("company long name:   " + ServerInfo.getCompanyLongName());
        System.out.println("vendor name:         " + ServerInfo.getVendorName());
        System.out.println("product name:        " + ServerInfo.getProductName());
        System.out.println("product version:     " + ServerInfo.getProductVersion());
        System.out.println("major version:       " + ServerInfo.getProductMajorVersion());
        System.out.println("licence template:    " + ServerInfo.getLicenseTemplateVersion());
        System.out.println("backup template:     " + ServerInfo.getBackupLicenseTemplateVersion());
        System.out.println("licence template id: " + ServerInfo.getLicenseTemplateId());
        System.out.println("build time:          " + ServerInfo.getProductBuildTime());
        System.out.println("build time format:   " + ServerInfo.getProductBuildTimeFormat());
        // Kept in a local so the same number is printed both raw and as a Date, which shows it in
        // the JVM's default time zone.
        final long buildTimeInMillis = ServerInfo.getProductBuildTimeInMillis();
        System.out.println("build time (millis): " + buildTimeInMillis + " = " + new Date(buildTimeInMillis));
        System.out.println("build number:        " + ServerInfo.getBuildNumber());
        // The screens come back as an array, whose own toString gives only a type and hash code,
        // so Arrays.toString is used to print the names.
        System.out.println("start-up screens:    " + Arrays.toString(ServerInfo.getStartUpScreens()));
        System.out.println("DNS poller URL:      " + ServerInfo.getDnsPollerUrl());
        System.out.println("support URL:         " + ServerInfo.getSupportUrl());
        System.out.println("evaluation URL:      " + ServerInfo.getEvaluationUrl());
        System.out.println("licence e-mail:      " + ServerInfo.getLicenseEmail());
        System.out.println("support e-mail:      " + ServerInfo.getSupportEmail());
        System.out.println("contact e-mail:      " + ServerInfo.getContactEmail());
        System.out.println("company phone:       " + ServerInfo.getCompanyPhoneNumber());
    }
}
