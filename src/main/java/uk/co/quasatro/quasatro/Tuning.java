package uk.co.quasatro.quasatro;

/**
 * Holds balance values. The first group is scaled by isAi2 and the second by isMobile; results are
 * truncated to int, so small multipliers can round down to zero.
 */
public final class Tuning {
    public float size;
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
    public int sixth;
    public boolean flag;
    public int seventh;
    public int eighth;
    public int shortA;
    public int mediumA;
    public int mediumB;
    public int longA;
    public int smallA;
    public int mediumC;
    public int tinyA;
    public int smallB;
    public int largeA;
    public int mediumD;
    public int mediumE;
    public int mediumF;
    public int largeB;
    public float scaledSize;
    public float ratioA;
    public float ratioB;
    public float ratioC;

    public Tuning(float size, boolean isAi, int opRefuel, int colonyCap, int ironRate, int siliconRate, int carbonRate, int sulphurRate, float isAi2, float isMobile, int initialCredits, int resourceBonus) {
        this.size = size;
        this.first = opRefuel;
        this.second = colonyCap;
        this.third = ironRate;
        this.fourth = siliconRate;
        this.fifth = carbonRate;
        this.sixth = sulphurRate;
        this.flag = isAi;
        this.seventh = initialCredits;
        this.eighth = resourceBonus;
        this.shortA = (int)(30.0f * isAi2);
        this.mediumA = (int)(50.0f * isAi2);
        this.mediumB = (int)(50.0f * isAi2);
        this.longA = (int)(140.0f * isAi2);
        this.smallA = (int)(20.0f * isAi2);
        this.mediumC = (int)(30.0f * isAi2);
        this.tinyA = (int)(10.0f * isAi2);
        this.smallB = (int)(20.0f * isAi2);
        this.largeA = (int)(1700.0f * isMobile);
        this.mediumD = (int)(750.0f * isMobile);
        this.mediumE = (int)(600.0f * isMobile);
        this.mediumF = (int)(600.0f * isMobile);
        this.largeB = (int)(800.0f * isMobile);
        this.scaledSize = 0.7f * size;
        this.ratioA = 0.9f;
        this.ratioB = 1.2f;
        this.ratioC = 0.15f;
    }
}
