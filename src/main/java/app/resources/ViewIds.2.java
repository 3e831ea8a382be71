package app.resources;

/**
 * Compile-time int constants: callers inline these values, so changing one means rebuilding every
 * user. As constant expressions they can serve as switch case labels. No value appears twice in
 * this class.
 */
public final class ViewIds {
    /**
     * Each letter has a plain entry plus 0 and 1 variants whose values are unrelated, e.g. viewIdA
     * = 2131558592 but viewIdA0 = 2131558724.
     */
    public static final int viewIdA = 2131558592;
    public static final int viewIdA0 = 2131558724;
    public static final int viewIdA1 = 2131558866;

    public static final int viewIdB = 2131558593;
    public static final int viewIdB0 = 2131558736;
    public static final int viewIdB1 = 2131558867;

    public static final int viewIdC = 2131558594;
    public static final int viewIdC0 = 2131558737;
    public static final int viewIdC1 = 2131558868;

    public static final int viewIdD = 2131558595;
    public static final int viewIdD0 = 2131558738;
    /**
     * viewIdD1 = 2131559030 and viewIdE1 = 2131559032 skip a value, so never compute one constant
     * from its neighbour.
     */
    public static final int viewIdD1 = 2131559030;

    public static final int viewIdE = 2131558596;
    public static final int viewIdE0 = 2131558739;
    public static final int viewIdE1 = 2131559032;

    public static final int viewIdF = 2131558597;
    public static final int viewIdF0 = 2131558740;
    public static final int viewIdF1 = 2131559033;

    public static final int viewIdG = 2131558598;
    public static final int viewIdG0 = 2131558741;
    public static final int viewIdG1 = 2131559034;

    /**
     * viewIdG = 2131558598 and viewIdH = 2131558600 leave a gap, so adding 1 to a plain value does
     * not give the next letter.
     */
    public static final int viewIdH = 2131558600;
    public static final int viewIdH0 = 2131558742;
    public static final int viewIdH1 = 2131559035;

    public static final int viewIdI = 2131558601;
    public static final int viewIdI0 = 2131558743;
    public static final int viewIdI1 = 2131559036;

    public static final int viewIdJ = 2131558602;
    public static final int viewIdJ0 = 2131558744;
    public static final int viewIdJ1 = 2131559037;

    public static final int viewIdK = 2131558603;
    public static final int viewIdK0 = 2131558745;
    public static final int viewIdK1 = 2131559038;

    public static final int viewIdL = 2131558604;
    public static final int viewIdL0 = 2131558746;
    public static final int viewIdL1 = 2131559039;

    public static final int viewIdM = 2131558605;
    public static final int viewIdM0 = 2131558754;
    public static final int viewIdM1 = 2131559040;

    public static final int viewIdN = 2131558606;
    public static final int viewIdN0 = 2131558755;
    public static final int viewIdN1 = 2131559041;

    public static final int viewIdO = 2131558607;
    public static final int viewIdO0 = 2131558756;
    public static final int viewIdO1 = 2131559042;

    public static final int viewIdP = 2131558608;
    public static final int viewIdP0 = 2131558758;
    public static final int viewIdP1 = 2131559043;

    public static final int viewIdQ = 2131558610;
    public static final int viewIdQ0 = 2131558759;
    public static final int viewIdQ1 = 2131559049;

    public static final int viewIdR = 2131558611;
    public static final int viewIdR0 = 2131558760;
    public static final int viewIdR1 = 2131559050;

    public static final int viewIdS = 2131558612;
    public static final int viewIdS0 = 2131558761;
    public static final int viewIdS1 = 2131559051;

    public static final int viewIdT = 2131558613;
    public static final int viewIdT0 = 2131558770;
    public static final int viewIdT1 = 2131559052;

    /**
     * The plain column jumps by 23 here: viewIdT = 2131558613, viewIdU = 2131558636.
     */
    public static final int viewIdU = 2131558636;
    public static final int viewIdU0 = 2131558771;
    public static final int viewIdU1 = 2131559053;

    public static final int viewIdV = 2131558637;
    public static final int viewIdV0 = 2131558772;
    public static final int viewIdV1 = 2131559054;

    public static final int viewIdW = 2131558638;
    public static final int viewIdW0 = 2131558773;
    public static final int viewIdW1 = 2131559056;

    public static final int viewIdX = 2131558639;
    public static final int viewIdX0 = 2131558774;
    public static final int viewIdX1 = 2131559057;

    public static final int viewIdY = 2131558640;
    public static final int viewIdY0 = 2131558775;
    public static final int viewIdY1 = 2131559058;

    public static final int viewIdZ = 2131558641;
    public static final int viewIdZ0 = 2131558776;
    public static final int viewIdZ1 = 2131559059;

    /**
     * Only LowerA has a third suffixed constant, LowerA2. Lower-case plain values sit below the
     * upper-case ones: viewIdLowerZ = 2131558591 is one less than viewIdA.
     */
    public static final int viewIdLowerA = 2131558428;
    /**
     * viewIdLowerA0 = 2131558642 directly follows viewIdZ = 2131558641, so the two naming series
     * interleave in value.
     */
    public static final int viewIdLowerA0 = 2131558642;
    /**
     * viewIdLowerA1 = 2131558777 directly follows viewIdZ0 = 2131558776.
     */
    public static final int viewIdLowerA1 = 2131558777;
    /**
     * viewIdLowerA2 = 2131559060 directly follows viewIdZ1 = 2131559059.
     */
    public static final int viewIdLowerA2 = 2131559060;

    public static final int viewIdLowerB = 2131558429;
    public static final int viewIdLowerB0 = 2131558644;
    public static final int viewIdLowerB1 = 2131558784;

    public static final int viewIdLowerC = 2131558436;
    public static final int viewIdLowerC0 = 2131558646;
    public static final int viewIdLowerC1 = 2131558785;

    public static final int viewIdLowerD = 2131558437;
    public static final int viewIdLowerD0 = 2131558647;
    public static final int viewIdLowerD1 = 2131558786;

    public static final int viewIdLowerE = 2131558447;
    public static final int viewIdLowerE0 = 2131558648;
    public static final int viewIdLowerE1 = 2131558787;

    public static final int viewIdLowerF = 2131558449;
    public static final int viewIdLowerF0 = 2131558650;
    public static final int viewIdLowerF1 = 2131558788;

    public static final int viewIdLowerG = 2131558472;
    public static final int viewIdLowerG0 = 2131558651;
    public static final int viewIdLowerG1 = 2131558789;

    public static final int viewIdLowerH = 2131558554;
    public static final int viewIdLowerH0 = 2131558652;
    public static final int viewIdLowerH1 = 2131558790;

    public static final int viewIdLowerI = 2131558567;
    public static final int viewIdLowerI0 = 2131558656;
    public static final int viewIdLowerI1 = 2131558791;

    public static final int viewIdLowerJ = 2131558568;
    public static final int viewIdLowerJ0 = 2131558657;
    public static final int viewIdLowerJ1 = 2131558792;

    public static final int viewIdLowerK = 2131558569;
    public static final int viewIdLowerK0 = 2131558660;
    public static final int viewIdLowerK1 = 2131558841;

    public static final int viewIdLowerL = 2131558570;
    public static final int viewIdLowerL0 = 2131558661;
    public static final int viewIdLowerL1 = 2131558842;

    public static final int viewIdLowerM = 2131558577;
    public static final int viewIdLowerM0 = 2131558664;
    public static final int viewIdLowerM1 = 2131558843;

    public static final int viewIdLowerN = 2131558579;
    public static final int viewIdLowerN0 = 2131558665;
    public static final int viewIdLowerN1 = 2131558844;

    public static final int viewIdLowerO = 2131558580;
    public static final int viewIdLowerO0 = 2131558666;
    public static final int viewIdLowerO1 = 2131558845;

    public static final int viewIdLowerP = 2131558581;
    public static final int viewIdLowerP0 = 2131558667;
    public static final int viewIdLowerP1 = 2131558846;

    public static final int viewIdLowerQ = 2131558582;
    public static final int viewIdLowerQ0 = 2131558691;
    public static final int viewIdLowerQ1 = 2131558847;

    public static final int viewIdLowerR = 2131558583;
    public static final int viewIdLowerR0 = 2131558692;
    public static final int viewIdLowerR1 = 2131558848;

    public static final int viewIdLowerS = 2131558584;
    public static final int viewIdLowerS0 = 2131558693;
    public static final int viewIdLowerS1 = 2131558849;

    public static final int viewIdLowerT = 2131558585;
    public static final int viewIdLowerT0 = 2131558697;
    public static final int viewIdLowerT1 = 2131558850;

    public static final int viewIdLowerU = 2131558586;
    public static final int viewIdLowerU0 = 2131558704;
    public static final int viewIdLowerU1 = 2131558851;

    public static final int viewIdLowerV = 2131558587;
    public static final int viewIdLowerV0 = 2131558705;
    public static final int viewIdLowerV1 = 2131558855;

    public static final int viewIdLowerW = 2131558588;
    public static final int viewIdLowerW0 = 2131558706;
    public static final int viewIdLowerW1 = 2131558856;

    public static final int viewIdLowerX = 2131558589;
    public static final int viewIdLowerX0 = 2131558707;
    public static final int viewIdLowerX1 = 2131558857;

    public static final int viewIdLowerY = 2131558590;
    public static final int viewIdLowerY0 = 2131558708;
    public static final int viewIdLowerY1 = 2131558858;

    public static final int viewIdLowerZ = 2131558591;
    public static final int viewIdLowerZ0 = 2131558709;
    /**
     * viewIdLowerZ1 = 2131558864 sits just below viewIdA1 = 2131558866.
     */
    public static final int viewIdLowerZ1 = 2131558864;
}
