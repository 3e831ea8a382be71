package app.resources;

/**
 * Every value equals the hexadecimal number spelled in its name after "viewId", so a name can be
 * checked against its value by hand. For example, viewId7f0a010e means 0x7f0a010e: 0x7f0a0000 is
 * 2131361792 and 0x010e is 270, giving 2131362062. All fields share the upper half 0x7f0a, so
 * every value lies from 2131361792 to 2131427327. That range never meets ExtraIds, whose values
 * start at 0x7f0b0000, or 2131427328.
 */
public final class ViewIds {

    /**
     * Each field is a compile-time constant, so javac copies the number into every class that
     * reads it. Changing a value here reaches those classes only once they are recompiled as well.
     * The same property lets these fields serve as case labels in a switch statement.
     */
    public static final int viewId7f0a010e = 2131362062;
    /**
     * Java rejects two fields with the same name, and each value mirrors its name. So no two
     * constants in this class can share a value as long as every name and value still agree. A new
     * entry must keep that pairing, or the guarantee is lost.
     */
    public static final int viewId7f0a03cc = 2131362764;
    public static final int viewId7f0a0554 = 2131363156;
    public static final int viewId7f0a074d = 2131363661;
    public static final int viewId7f0a09d9 = 2131364313;
    public static final int viewId7f0a0a4c = 2131364428;
    /**
     * Every value here is below Integer.MAX_VALUE, 2147483647 or 0x7fffffff, so all of them are
     * positive ints. An upper byte of 0x80 or more would no longer fit as a positive int literal.
     * Such a value would come out negative.
     */
    public static final int viewId7f0a0b46 = 2131364678;

    /**
     * Blank lines split the fields into groups, but neither the grouping nor the order within a
     * group means anything to the compiler. Callers reach each value by name only. A new field can
     * go in any group as long as its name and value agree.
     */
    public static final int viewId7f0a0151 = 2131362129;
    public static final int viewId7f0a03d0 = 2131362768;
    public static final int viewId7f0a0555 = 2131363157;
    public static final int viewId7f0a0763 = 2131363683;
    public static final int viewId7f0a09da = 2131364314;
    public static final int viewId7f0a0a4d = 2131364429;
    public static final int viewId7f0a0b47 = 2131364679;

    public static final int viewId7f0a0178 = 2131362168;
    public static final int viewId7f0a03dd = 2131362781;
    public static final int viewId7f0a0556 = 2131363158;
    public static final int viewId7f0a0764 = 2131363684;
    public static final int viewId7f0a09db = 2131364315;
    public static final int viewId7f0a0a4f = 2131364431;
    public static final int viewId7f0a0b48 = 2131364680;

    public static final int viewId7f0a0179 = 2131362169;
    public static final int viewId7f0a03e1 = 2131362785;
    public static final int viewId7f0a0557 = 2131363159;
    public static final int viewId7f0a076f = 2131363695;
    public static final int viewId7f0a09dc = 2131364316;
    public static final int viewId7f0a0a50 = 2131364432;
    public static final int viewId7f0a0b57 = 2131364695;

    public static final int viewId7f0a017a = 2131362170;
    public static final int viewId7f0a03e3 = 2131362787;
    public static final int viewId7f0a0558 = 2131363160;
    public static final int viewId7f0a0770 = 2131363696;
    public static final int viewId7f0a09dd = 2131364317;
    public static final int viewId7f0a0a57 = 2131364439;
    public static final int viewId7f0a0b59 = 2131364697;

    public static final int viewId7f0a017b = 2131362171;
    public static final int viewId7f0a03e4 = 2131362788;
    public static final int viewId7f0a0559 = 2131363161;
    public static final int viewId7f0a0774 = 2131363700;
    public static final int viewId7f0a09de = 2131364318;
    public static final int viewId7f0a0a67 = 2131364455;
    public static final int viewId7f0a0b5a = 2131364698;

    public static final int viewId7f0a0198 = 2131362200;
    public static final int viewId7f0a03e8 = 2131362792;
    public static final int viewId7f0a055f = 2131363167;
    public static final int viewId7f0a0775 = 2131363701;
    public static final int viewId7f0a09df = 2131364319;
    public static final int viewId7f0a0a70 = 2131364464;
    public static final int viewId7f0a0b5b = 2131364699;

    public static final int viewId7f0a0199 = 2131362201;
    public static final int viewId7f0a03ee = 2131362798;
    public static final int viewId7f0a0560 = 2131363168;
    public static final int viewId7f0a0777 = 2131363703;
    public static final int viewId7f0a09e0 = 2131364320;
    public static final int viewId7f0a0a71 = 2131364465;
    public static final int viewId7f0a0b5c = 2131364700;

    public static final int viewId7f0a019a = 2131362202;
    public static final int viewId7f0a03fc = 2131362812;
    public static final int viewId7f0a0561 = 2131363169;
    public static final int viewId7f0a0778 = 2131363704;
    public static final int viewId7f0a09e1 = 2131364321;
    public static final int viewId7f0a0a7d = 2131364477;
    public static final int viewId7f0a0b5d = 2131364701;

    public static final int viewId7f0a019b = 2131362203;
    public static final int viewId7f0a03fd = 2131362813;
    public static final int viewId7f0a0562 = 2131363170;
    public static final int viewId7f0a077a = 2131363706;
    public static final int viewId7f0a09e2 = 2131364322;
    public static final int viewId7f0a0a7f = 2131364479;
    public static final int viewId7f0a0b5e = 2131364702;

    public static final int viewId7f0a01b5 = 2131362229;
    public static final int viewId7f0a03fe = 2131362814;
    public static final int viewId7f0a0564 = 2131363172;
    public static final int viewId7f0a078e = 2131363726;
    public static final int viewId7f0a09e3 = 2131364323;
    public static final int viewId7f0a0a83 = 2131364483;
    public static final int viewId7f0a0b5f = 2131364703;

    public static final int viewId7f0a01d9 = 2131362265;
    public static final int viewId7f0a040e = 2131362830;
    public static final int viewId7f0a05f8 = 2131363320;
    public static final int viewId7f0a0794 = 2131363732;
    public static final int viewId7f0a09e4 = 2131364324;
    public static final int viewId7f0a0a8e = 2131364494;
    public static final int viewId7f0a0b60 = 2131364704;

    public static final int viewId7f0a01f3 = 2131362291;
    public static final int viewId7f0a0415 = 2131362837;
    public static final int viewId7f0a0620 = 2131363360;
    public static final int viewId7f0a0834 = 2131363892;
    public static final int viewId7f0a09e5 = 2131364325;
    public static final int viewId7f0a0a94 = 2131364500;
    public static final int viewId7f0a0b61 = 2131364705;

    public static final int viewId7f0a01f9 = 2131362297;
    public static final int viewId7f0a041c = 2131362844;
    public static final int viewId7f0a0621 = 2131363361;
    public static final int viewId7f0a0835 = 2131363893;
    public static final int viewId7f0a09e8 = 2131364328;
    public static final int viewId7f0a0a98 = 2131364504;
    public static final int viewId7f0a0b63 = 2131364707;

    public static final int viewId7f0a01fa = 2131362298;
    public static final int viewId7f0a0426 = 2131362854;
    public static final int viewId7f0a0625 = 2131363365;
    public static final int viewId7f0a0838 = 2131363896;
    public static final int viewId7f0a09e9 = 2131364329;
    public static final int viewId7f0a0a99 = 2131364505;
    public static final int viewId7f0a0b64 = 2131364708;

    public static final int viewId7f0a01fc = 2131362300;
    public static final int viewId7f0a0429 = 2131362857;
    public static final int viewId7f0a0629 = 2131363369;
    public static final int viewId7f0a083a = 2131363898;
    public static final int viewId7f0a09ec = 2131364332;
    public static final int viewId7f0a0a9a = 2131364506;
    public static final int viewId7f0a0b65 = 2131364709;

    public static final int viewId7f0a01fd = 2131362301;
    public static final int viewId7f0a042e = 2131362862;
    public static final int viewId7f0a062a = 2131363370;
    public static final int viewId7f0a083b = 2131363899;
    public static final int viewId7f0a09ed = 2131364333;
    public static final int viewId7f0a0aa1 = 2131364513;
    public static final int viewId7f0a0b66 = 2131364710;

    public static final int viewId7f0a01ff = 2131362303;
    public static final int viewId7f0a0435 = 2131362869;
    public static final int viewId7f0a062b = 2131363371;
    public static final int viewId7f0a0854 = 2131363924;
    public static final int viewId7f0a09fa = 2131364346;
    public static final int viewId7f0a0aa3 = 2131364515;
    public static final int viewId7f0a0b67 = 2131364711;

    public static final int viewId7f0a0200 = 2131362304;
    public static final int viewId7f0a0444 = 2131362884;
    public static final int viewId7f0a062c = 2131363372;
    public static final int viewId7f0a085c = 2131363932;
    public static final int viewId7f0a09fb = 2131364347;
    public static final int viewId7f0a0aa4 = 2131364516;
    public static final int viewId7f0a0b6c = 2131364716;

    public static final int viewId7f0a0202 = 2131362306;
    public static final int viewId7f0a0449 = 2131362889;
    public static final int viewId7f0a062d = 2131363373;
    public static final int viewId7f0a0892 = 2131363986;
    public static final int viewId7f0a09fe = 2131364350;
    public static final int viewId7f0a0aa5 = 2131364517;
    public static final int viewId7f0a0b6d = 2131364717;

    public static final int viewId7f0a0203 = 2131362307;
    public static final int viewId7f0a0451 = 2131362897;
    public static final int viewId7f0a062e = 2131363374;
    public static final int viewId7f0a08b6 = 2131364022;
    public static final int viewId7f0a0a00 = 2131364352;
    public static final int viewId7f0a0aa6 = 2131364518;
    public static final int viewId7f0a0b6e = 2131364718;

    public static final int viewId7f0a0204 = 2131362308;
    public static final int viewId7f0a0452 = 2131362898;
    public static final int viewId7f0a062f = 2131363375;
    public static final int viewId7f0a08b7 = 2131364023;
    public static final int viewId7f0a0a01 = 2131364353;
    public static final int viewId7f0a0aa7 = 2131364519;
    public static final int viewId7f0a0b73 = 2131364723;

    public static final int viewId7f0a0205 = 2131362309;
    public static final int viewId7f0a0465 = 2131362917;
    public static final int viewId7f0a0659 = 2131363417;
    public static final int viewId7f0a08c1 = 2131364033;
    public static final int viewId7f0a0a04 = 2131364356;
    public static final int viewId7f0a0aa9 = 2131364521;
    public static final int viewId7f0a0b74 = 2131364724;

    public static final int viewId7f0a023a = 2131362362;
    public static final int viewId7f0a04a4 = 2131362980;
    public static final int viewId7f0a065b = 2131363419;
    public static final int viewId7f0a08c3 = 2131364035;
    public static final int viewId7f0a0a05 = 2131364357;
    public static final int viewId7f0a0aaa = 2131364522;
    public static final int viewId7f0a0b76 = 2131364726;

    public static final int viewId7f0a024c = 2131362380;
    public static final int viewId7f0a04a5 = 2131362981;
    public static final int viewId7f0a0668 = 2131363432;
    public static final int viewId7f0a09ad = 2131364269;
    public static final int viewId7f0a0a09 = 2131364361;
    public static final int viewId7f0a0aad = 2131364525;
    public static final int viewId7f0a0b7d = 2131364733;

    public static final int viewId7f0a024d = 2131362381;
    public static final int viewId7f0a04a9 = 2131362985;
    public static final int viewId7f0a069d = 2131363485;
    public static final int viewId7f0a09ae = 2131364270;
    public static final int viewId7f0a0a0c = 2131364364;
    public static final int viewId7f0a0aae = 2131364526;
    public static final int viewId7f0a0b7e = 2131364734;

    /**
     * This is the smallest value in the class: 0x0020 is 32, so 2131361792 + 32 = 2131361824. The
     * lower half can be as small as zero and still stay inside the 0x7f0a range.
     */
    public static final int viewId7f0a0020 = 2131361824;
    public static final int viewId7f0a024f = 2131362383;
    public static final int viewId7f0a04aa = 2131362986;
    public static final int viewId7f0a069e = 2131363486;
    public static final int viewId7f0a09b0 = 2131364272;
    public static final int viewId7f0a0a0d = 2131364365;
    public static final int viewId7f0a0aaf = 2131364527;
    public static final int viewId7f0a0b80 = 2131364736;

    public static final int viewId7f0a007a = 2131361914;
    public static final int viewId7f0a0250 = 2131362384;
    public static final int viewId7f0a04ab = 2131362987;
    public static final int viewId7f0a06b0 = 2131363504;
    public static final int viewId7f0a09b1 = 2131364273;
    public static final int viewId7f0a0a0e = 2131364366;
    public static final int viewId7f0a0aba = 2131364538;
    public static final int viewId7f0a0b81 = 2131364737;

    public static final int viewId7f0a00a8 = 2131361960;
    public static final int viewId7f0a0251 = 2131362385;
    public static final int viewId7f0a04b9 = 2131363001;
    public static final int viewId7f0a06b1 = 2131363505;
    public static final int viewId7f0a09b3 = 2131364275;
    public static final int viewId7f0a0a0f = 2131364367;
    public static final int viewId7f0a0abd = 2131364541;
    public static final int viewId7f0a0b83 = 2131364739;

    public static final int viewId7f0a00a9 = 2131361961;
    public static final int viewId7f0a0253 = 2131362387;
    public static final int viewId7f0a04ba = 2131363002;
    public static final int viewId7f0a06b2 = 2131363506;
    public static final int viewId7f0a09b4 = 2131364276;
    public static final int viewId7f0a0a13 = 2131364371;
    public static final int viewId7f0a0ac4 = 2131364548;
    public static final int viewId7f0a0b84 = 2131364740;

    public static final int viewId7f0a00aa = 2131361962;
    public static final int viewId7f0a025b = 2131362395;
    public static final int viewId7f0a04bf = 2131363007;
    public static final int viewId7f0a06b3 = 2131363507;
    public static final int viewId7f0a09b7 = 2131364279;
    public static final int viewId7f0a0a15 = 2131364373;
    public static final int viewId7f0a0ac5 = 2131364549;
    public static final int viewId7f0a0b85 = 2131364741;

    public static final int viewId7f0a00ab = 2131361963;
    public static final int viewId7f0a025c = 2131362396;
    public static final int viewId7f0a04c3 = 2131363011;
    public static final int viewId7f0a06be = 2131363518;
    public static final int viewId7f0a09b9 = 2131364281;
    public static final int viewId7f0a0a18 = 2131364376;
    public static final int viewId7f0a0ac6 = 2131364550;
    public static final int viewId7f0a0b87 = 2131364743;

    public static final int viewId7f0a00ac = 2131361964;
    public static final int viewId7f0a025d = 2131362397;
    public static final int viewId7f0a04c5 = 2131363013;
    public static final int viewId7f0a06c2 = 2131363522;
    public static final int viewId7f0a09ba = 2131364282;
    public static final int viewId7f0a0a1a = 2131364378;
    public static final int viewId7f0a0acb = 2131364555;
    public static final int viewId7f0a0b88 = 2131364744;

    public static final int viewId7f0a00ad = 2131361965;
    public static final int viewId7f0a025f = 2131362399;
    public static final int viewId7f0a04c8 = 2131363016;
    public static final int viewId7f0a06c3 = 2131363523;
    public static final int viewId7f0a09c1 = 2131364289;
    public static final int viewId7f0a0a1d = 2131364381;
    public static final int viewId7f0a0acc = 2131364556;
    /**
     * This is the largest value in the class: 0x0b8c is 2956, so 2131361792 + 2956 = 2131364748.
     * The lower half must stay below 0x10000. A lower half of 0x10000 or more would carry into the
     * 0x7f0b range that ExtraIds uses, and the two classes could then hold equal values.
     */
    public static final int viewId7f0a0b8b = 2131364747;

    public static final int viewId7f0a00ae = 2131361966;
    public static final int viewId7f0a0260 = 2131362400;
    public static final int viewId7f0a04cc = 2131363020;
    public static final int viewId7f0a06c5 = 2131363525;
    public static final int viewId7f0a09c2 = 2131364290;
    public static final int viewId7f0a0a1e = 2131364382;
    public static final int viewId7f0a0acd = 2131364557;
    public static final int viewId7f0a0b8c = 2131364748;

    public static final int viewId7f0a00af = 2131361967;
    public static final int viewId7f0a0264 = 2131362404;
    public static final int viewId7f0a04d5 = 2131363029;
    public static final int viewId7f0a06c8 = 2131363528;
    public static final int viewId7f0a09c7 = 2131364295;
    public static final int viewId7f0a0a1f = 2131364383;
    public static final int viewId7f0a0ad2 = 2131364562;

    public static final int viewId7f0a00b9 = 2131361977;
    public static final int viewId7f0a0265 = 2131362405;
    public static final int viewId7f0a04e0 = 2131363040;
    public static final int viewId7f0a06c9 = 2131363529;
    public static final int viewId7f0a09c8 = 2131364296;
    public static final int viewId7f0a0a22 = 2131364386;
    public static final int viewId7f0a0ad3 = 2131364563;

    public static final int viewId7f0a00ba = 2131361978;
    public static final int viewId7f0a0271 = 2131362417;
    public static final int viewId7f0a04e4 = 2131363044;
    public static final int viewId7f0a06cc = 2131363532;
    public static final int viewId7f0a09c9 = 2131364297;
    public static final int viewId7f0a0a29 = 2131364393;
    public static final int viewId7f0a0ad6 = 2131364566;

    public static final int viewId7f0a00bb = 2131361979;
    public static final int viewId7f0a0272 = 2131362418;
    public static final int viewId7f0a04f0 = 2131363056;
    public static final int viewId7f0a06cf = 2131363535;
    public static final int viewId7f0a09ca = 2131364298;
    public static final int viewId7f0a0a2a = 2131364394;
    public static final int viewId7f0a0ad7 = 2131364567;

    public static final int viewId7f0a00c4 = 2131361988;
    public static final int viewId7f0a0273 = 2131362419;
    public static final int viewId7f0a04f1 = 2131363057;
    public static final int viewId7f0a06d0 = 2131363536;
    public static final int viewId7f0a09cb = 2131364299;
    public static final int viewId7f0a0a2b = 2131364395;
    public static final int viewId7f0a0aea = 2131364586;

    public static final int viewId7f0a00e7 = 2131362023;
    public static final int viewId7f0a028d = 2131362445;
    public static final int viewId7f0a04fe = 2131363070;
    public static final int viewId7f0a06d1 = 2131363537;
    public static final int viewId7f0a09cc = 2131364300;
    public static final int viewId7f0a0a2c = 2131364396;
    public static final int viewId7f0a0aeb = 2131364587;

    public static final int viewId7f0a00e8 = 2131362024;
    public static final int viewId7f0a028e = 2131362446;
    public static final int viewId7f0a04ff = 2131363071;
    public static final int viewId7f0a06d2 = 2131363538;
    public static final int viewId7f0a09cd = 2131364301;
    public static final int viewId7f0a0a2d = 2131364397;
    public static final int viewId7f0a0af8 = 2131364600;

    public static final int viewId7f0a00e9 = 2131362025;
    public static final int viewId7f0a028f = 2131362447;
    public static final int viewId7f0a0503 = 2131363075;
    public static final int viewId7f0a06d3 = 2131363539;
    public static final int viewId7f0a09cf = 2131364303;
    public static final int viewId7f0a0a30 = 2131364400;
    public static final int viewId7f0a0af9 = 2131364601;

    public static final int viewId7f0a00ea = 2131362026;
    public static final int viewId7f0a02b3 = 2131362483;
    public static final int viewId7f0a0515 = 2131363093;
    public static final int viewId7f0a070e = 2131363598;
    public static final int viewId7f0a09d0 = 2131364304;
    public static final int viewId7f0a0a31 = 2131364401;
    public static final int viewId7f0a0afa = 2131364602;

    public static final int viewId7f0a00eb = 2131362027;
    public static final int viewId7f0a02d9 = 2131362521;
    public static final int viewId7f0a0516 = 2131363094;
    public static final int viewId7f0a0716 = 2131363606;
    public static final int viewId7f0a09d1 = 2131364305;
    public static final int viewId7f0a0a34 = 2131364404;
    public static final int viewId7f0a0afb = 2131364603;

    public static final int viewId7f0a00ec = 2131362028;
    public static final int viewId7f0a02da = 2131362522;
    public static final int viewId7f0a0517 = 2131363095;
    public static final int viewId7f0a0717 = 2131363607;
    public static final int viewId7f0a09d2 = 2131364306;
    public static final int viewId7f0a0a37 = 2131364407;
    public static final int viewId7f0a0b0e = 2131364622;

    public static final int viewId7f0a00ed = 2131362029;
    public static final int viewId7f0a02ee = 2131362542;
    public static final int viewId7f0a0518 = 2131363096;
    public static final int viewId7f0a0723 = 2131363619;
    public static final int viewId7f0a09d3 = 2131364307;
    public static final int viewId7f0a0a3c = 2131364412;
    public static final int viewId7f0a0b0f = 2131364623;

    public static final int viewId7f0a00f5 = 2131362037;
    public static final int viewId7f0a031d = 2131362589;
    public static final int viewId7f0a0524 = 2131363108;
    public static final int viewId7f0a0725 = 2131363621;
    public static final int viewId7f0a09d4 = 2131364308;
    public static final int viewId7f0a0a3d = 2131364413;
    public static final int viewId7f0a0b2c = 2131364652;

    public static final int viewId7f0a00fc = 2131362044;
    public static final int viewId7f0a0334 = 2131362612;
    public static final int viewId7f0a0526 = 2131363110;
    public static final int viewId7f0a072c = 2131363628;
    public static final int viewId7f0a09d5 = 2131364309;
    public static final int viewId7f0a0a3e = 2131364414;
    public static final int viewId7f0a0b2d = 2131364653;

    public static final int viewId7f0a010b = 2131362059;
    public static final int viewId7f0a0336 = 2131362614;
    public static final int viewId7f0a0527 = 2131363111;
    public static final int viewId7f0a0733 = 2131363635;
    public static final int viewId7f0a09d6 = 2131364310;
    public static final int viewId7f0a0a42 = 2131364418;
    public static final int viewId7f0a0b34 = 2131364660;

    public static final int viewId7f0a010c = 2131362060;
    public static final int viewId7f0a0337 = 2131362615;
    public static final int viewId7f0a0532 = 2131363122;
    public static final int viewId7f0a0734 = 2131363636;
    public static final int viewId7f0a09d7 = 2131364311;
    public static final int viewId7f0a0a4a = 2131364426;
    public static final int viewId7f0a0b37 = 2131364663;

    public static final int viewId7f0a010d = 2131362061;
    public static final int viewId7f0a0341 = 2131362625;
    public static final int viewId7f0a0553 = 2131363155;
    public static final int viewId7f0a073a = 2131363642;
    public static final int viewId7f0a09d8 = 2131364312;
    public static final int viewId7f0a0a4b = 2131364427;
    public static final int viewId7f0a0b44 = 2131364676;
}
