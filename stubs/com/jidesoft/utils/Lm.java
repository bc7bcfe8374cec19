// Stand-in for JIDE's licence check (com.jidesoft.utils.Lm, commercial, not served), written from its
// one caller (MainRunner.showFrame). It accepts no key and makes none: every call is refused with a
// message on standard error, and nothing is unlocked by it.
package com.jidesoft.utils;

public class Lm {

    private Lm() {
    }

    /**
     * Refuses the licence: the stand-in holds no key list, so no company, project and key pass.
     */
    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
        System.err.println("Licence not accepted for " + companyName + "/" + projectName
                + ": this stand-in accepts no key");
    }
}
