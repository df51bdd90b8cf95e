/*
 * Turns nested step counters into a whole percentage from 0 to 100. Level one counts finished
 * top-level steps out of totalSteps. Each deeper level splits one step of the level above into
 * step2, step3 or step4 parts, each with a done count. Setting a level's size (for step1) or its
 * done count clears every deeper level, so callers set levels from the outside in.
 */
package com.fr.web.core.actions;

/**
 * 定义一种计算进度的方法.
 *
 */
public class ProgressCalculator {
	public static String processTag = "es_process_tag";

    private static float maxPercent =100;

    /**
     * Marks a level as not set; getPercent counts only levels whose size is 0 or more.
     */
    private static int UNSET = -1;

    public static final short LEVEL_LOW = 0;

    public static final short LEVEL_MEDIUM = 1;

    public static final short LEVEL_HIGH = 2;

    /**
     * Public and not final, so changing it changes the percentage computed by every instance.
     */
    public static int totalSteps = 3;

    private int step1 = UNSET;

    private int step2 = UNSET;

    private int step2Done = UNSET;

    private int step3 = UNSET;

    private int step3Done = UNSET;

    private int step4 = UNSET;

    private int step4Done = UNSET;


    public static final short KIND_NONE = 0;

    public static final short KIND_SINGLE = 1;

    public static final short KIND_DOUBLE = 2;

    public static final short KIND_TRIPLE = 3;

    public void setStep1(int step1) {
        this.step1 = step1;
        this.resetStep2();
    }

    public void setStep2(int step2) {
        this.step2 = step2;
    }

    public void setStep2Done(int step2Done) {
        this.step2Done = step2Done;
        this.resetStep3();
    }

    public void setStep3(int step3) {
        this.step3 = step3;
    }

    public void setStep3Done(int step3Done) {
        this.step3Done = step3Done;
        this.resetStep4();
    }

    public void setStep4(int step4) {
        this.step4 = step4;
    }

    public void setStep4Done(int step4Done) {
        this.step4Done = step4Done;
    }


    public void resetStep2() {
        this.step2 = UNSET;
        this.step2Done = UNSET;
        this.resetStep3();
    }

    public void resetStep3() {
        this.step3 = UNSET;
        this.step3Done = UNSET;
        this.resetStep4();
    }

    public void resetStep4() {
        this.step4 = UNSET;
        this.step4Done = UNSET;
    }

    public int getPercent() {

        int percent = 0;

        int factor = totalSteps;

        if (this.step1 > UNSET) {
            percent += this.step1 * maxPercent / factor;

            if (this.step2 > UNSET) {
                // For step1=1, step2=4 and step2Done=2 the two terms are 33.33 and 16.67. The
                // compound assignment casts to int after each addition, giving 33 and then 49. An
                // unset done count is clamped to 0 here.
                percent += Math.max(this.step2Done, 0) * maxPercent / (factor * this.step2);

                if (this.step3 > UNSET) {
                    // Each deeper level divides by the product of all sizes above it, so one
                    // finished part at level three is worth 100/(3*step2*step3).
                    percent += this.step3Done * maxPercent / (factor * this.step2 * this.step3);

                    if (this.step4 > UNSET) {
                        percent +=
                                this.step4Done * maxPercent / (factor * this.step2 * this.step3 * this.step4);
                    }
                }
            }
        }

        // Caps the result at 100 when done counts exceed their sizes.
        if (percent > maxPercent) {
            percent = (int) maxPercent;
        }

        return percent;
    }
}
