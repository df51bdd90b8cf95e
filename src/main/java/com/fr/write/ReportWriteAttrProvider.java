package com.fr.write;

import com.fr.data.SubmitJob;
import com.fr.data.Verifier;

/**
 * What a sheet of a template does when its filled report is submitted: its verifiers check the report, then
 * its submitters write it.
 */
public interface ReportWriteAttrProvider {

    int getVerifierCount();

    Verifier getVerifier(int index);

    int getSubmiterCount();

    SubmitJob getSubmiter(int index);
}
