package app.res;

// Resource ids; each constant is named after its hexadecimal value.
final public class ResourceIds {
    /**
     * Every id here shares the high half 0x7f0d, so only the low 16 bits differ between entries.
     * Under the Android id layout 0xPPTTEEEE, that makes all of them one package (0x7f) and one
     * resource type (0x0d). The declarations follow no sort order, so the field name is the only
     * way to find a value.
     */
    public static final int resId7f0d0040;
    /**
     * These fields are blank finals assigned in the static block, not constant expressions. So
     * javac does not inline them into other classes, and they cannot be used as case labels in a
     * switch; compare them with if/else or look them up in a map.
     */
    public static final int resId7f0d00a2;

    public static final int resId7f0d0139;

    public static final int resId7f0d0228;
    public static final int resId7f0d0041;
    public static final int resId7f0d00a5;

    public static final int resId7f0d013a;

    public static final int resId7f0d022a;
    public static final int resId7f0d0042;

    public static final int resId7f0d00a6;

    public static final int resId7f0d013b;

    public static final int resId7f0d022b;
    public static final int resId7f0d0043;

    public static final int resId7f0d00ab;

    public static final int resId7f0d013c;

    public static final int resId7f0d022c;
    public static final int resId7f0d0044;

    public static final int resId7f0d00ad;

    public static final int resId7f0d013d;

    public static final int resId7f0d022d;
    public static final int resId7f0d0045;

    public static final int resId7f0d00ae;

    public static final int resId7f0d013e;

    public static final int resId7f0d022e;
    public static final int resId7f0d0046;

    public static final int resId7f0d00b0;

    public static final int resId7f0d013f;

    public static final int resId7f0d0237;
    public static final int resId7f0d0047;


    public static final int resId7f0d00d6;

    public static final int resId7f0d0140;

    public static final int resId7f0d0238;
    public static final int resId7f0d0049;


    public static final int resId7f0d00d7;

    public static final int resId7f0d0141;

    public static final int resId7f0d0239;
    public static final int resId7f0d0051;

    public static final int resId7f0d00d8;

    public static final int resId7f0d0145;

    public static final int resId7f0d023a;
    public static final int resId7f0d0052;

    public static final int resId7f0d00e4;

    public static final int resId7f0d0160;

    public static final int resId7f0d023b;
    public static final int resId7f0d0054;

    public static final int resId7f0d00e5;

    public static final int resId7f0d0189;

    public static final int resId7f0d023c;
    public static final int resId7f0d0057;

    public static final int resId7f0d00e6;

    public static final int resId7f0d018a;

    public static final int resId7f0d023d;
    public static final int resId7f0d0058;

    public static final int resId7f0d00e7;

    public static final int resId7f0d018b;

    public static final int resId7f0d023e;
    public static final int resId7f0d0059;

    public static final int resId7f0d00e8;

    public static final int resId7f0d018c;

    public static final int resId7f0d0242;
    public static final int resId7f0d005a;

    public static final int resId7f0d00e9;

    public static final int resId7f0d018d;

    public static final int resId7f0d0243;
    public static final int resId7f0d005b;

    public static final int resId7f0d00ea;

    public static final int resId7f0d018e;

    public static final int resId7f0d0244;
    public static final int resId7f0d005c;

    public static final int resId7f0d00eb;

    public static final int resId7f0d0190;

    public static final int resId7f0d0245;
    public static final int resId7f0d005d;
    public static final int resId7f0d00f3;

    public static final int resId7f0d0191;

    public static final int resId7f0d0247;
    public static final int resId7f0d005e;

    public static final int resId7f0d00f5;

    public static final int resId7f0d0192;

    public static final int resId7f0d024a;
    public static final int resId7f0d005f;

    public static final int resId7f0d00f9;

    public static final int resId7f0d0193;

    public static final int resId7f0d024b;
    public static final int resId7f0d0060;

    public static final int resId7f0d00fd;

    public static final int resId7f0d0194;

    public static final int resId7f0d024c;

    public static final int resId7f0d0061;

    public static final int resId7f0d00fe;

    public static final int resId7f0d0195;

    public static final int resId7f0d025c;
    public static final int resId7f0d0063;

    public static final int resId7f0d00ff;

    public static final int resId7f0d0196;

    public static final int resId7f0d025f;
    public static final int resId7f0d0066;

    public static final int resId7f0d0102;

    public static final int resId7f0d0197;

    public static final int resId7f0d0260;
    public static final int resId7f0d0067;

    public static final int resId7f0d0103;

    public static final int resId7f0d0198;

    public static final int resId7f0d0261;
    public static final int resId7f0d001e;

    public static final int resId7f0d0069;

    public static final int resId7f0d0106;

    public static final int resId7f0d0199;

    public static final int resId7f0d0262;
    public static final int resId7f0d001f;

    public static final int resId7f0d006b;

    public static final int resId7f0d0107;

    public static final int resId7f0d019a;

    public static final int resId7f0d0263;
    public static final int resId7f0d0020;

    public static final int resId7f0d0071;

    public static final int resId7f0d010c;

    public static final int resId7f0d019b;

    public static final int resId7f0d0264;
    public static final int resId7f0d0022;

    public static final int resId7f0d0072;

    public static final int resId7f0d010d;

    public static final int resId7f0d019c;

    public static final int resId7f0d0265;
    public static final int resId7f0d0023;

    public static final int resId7f0d0073;

    public static final int resId7f0d010e;

    public static final int resId7f0d019d;

    public static final int resId7f0d0266;
    public static final int resId7f0d0026;

    public static final int resId7f0d0074;

    public static final int resId7f0d0110;

    public static final int resId7f0d019e;

    public static final int resId7f0d0267;
    public static final int resId7f0d0027;

    public static final int resId7f0d0075;

    public static final int resId7f0d0111;

    public static final int resId7f0d019f;

    public static final int resId7f0d0268;
    public static final int resId7f0d0028;

    public static final int resId7f0d007b;

    public static final int resId7f0d011b;

    public static final int resId7f0d01a0;

    public static final int resId7f0d0269;

    public static final int resId7f0d0029;

    public static final int resId7f0d007c;

    public static final int resId7f0d011c;

    public static final int resId7f0d01a1;

    public static final int resId7f0d026a;
    public static final int resId7f0d002a;

    public static final int resId7f0d007e;

    public static final int resId7f0d011d;

    public static final int resId7f0d01a2;

    public static final int resId7f0d026b;
    public static final int resId7f0d002b;

    public static final int resId7f0d007f;

    public static final int resId7f0d011f;

    public static final int resId7f0d01a3;

    public static final int resId7f0d026c;
    public static final int resId7f0d002c;

    public static final int resId7f0d0080;

    public static final int resId7f0d0120;

    public static final int resId7f0d01a4;

    public static final int resId7f0d026d;
    public static final int resId7f0d002d;

    public static final int resId7f0d0081;

    public static final int resId7f0d0121;

    public static final int resId7f0d01a5;

    public static final int resId7f0d026e;
    public static final int resId7f0d002e;

    public static final int resId7f0d0082;

    public static final int resId7f0d0122;

    public static final int resId7f0d01a6;

    public static final int resId7f0d026f;
    public static final int resId7f0d0032;

    public static final int resId7f0d0083;

    public static final int resId7f0d0126;

    public static final int resId7f0d01a9;

    public static final int resId7f0d0270;
    public static final int resId7f0d0033;

    public static final int resId7f0d0094;

    public static final int resId7f0d0127;

    public static final int resId7f0d01de;

    public static final int resId7f0d0275;
    public static final int resId7f0d0034;

    public static final int resId7f0d0096;

    public static final int resId7f0d0128;

    public static final int resId7f0d01df;

    public static final int resId7f0d0295;
    public static final int resId7f0d0035;

    public static final int resId7f0d0097;

    public static final int resId7f0d012a;

    public static final int resId7f0d01ff;

    public static final int resId7f0d0036;

    public static final int resId7f0d0098;

    public static final int resId7f0d012b;

    public static final int resId7f0d020f;

    public static final int resId7f0d0037;

    public static final int resId7f0d009b;

    public static final int resId7f0d012c;

    public static final int resId7f0d0210;

    public static final int resId7f0d0038;

    public static final int resId7f0d009c;

    public static final int resId7f0d012d;

    public static final int resId7f0d0211;

    public static final int resId7f0d0039;

    public static final int resId7f0d009d;

    public static final int resId7f0d012e;

    public static final int resId7f0d021f;
    public static final int resId7f0d003b;

    public static final int resId7f0d009e;

    public static final int resId7f0d012f;

    public static final int resId7f0d0224;
    public static final int resId7f0d003c;

    public static final int resId7f0d009f;

    public static final int resId7f0d0136;

    public static final int resId7f0d0225;
    public static final int resId7f0d003d;

    public static final int resId7f0d00a0;

    public static final int resId7f0d0137;

    public static final int resId7f0d0226;
    public static final int resId7f0d003f;

    public static final int resId7f0d00a1;

    public static final int resId7f0d0138;

    /**
     * Adding an id takes both a declaration above and exactly one assignment in the static block.
     * A blank static final left unassigned, or assigned twice, fails to compile.
     */
    public static final int resId7f0d0227;

    static {
        // Each value is the decimal form of the hex in its name, for example 0x7f0d0040 =
        // 0x7f0d0000 + 0x40 = 2131558400 + 64 = 2131558464. A value that disagrees with its name
        // breaks that rule silently, because nothing here checks it. The top byte 0x7f is below
        // 0x80, so every id stays positive as a Java int.
        resId7f0d0040 = 2131558464;
        // 0xa2 is 162, so 2131558400 + 162 = 2131558562.
        resId7f0d00a2 = 2131558562;
        // 0x139 is 313, giving 2131558713; the entry part can exceed one byte and still stays
        // within the low 16 bits.
        resId7f0d0139 = 2131558713;
        resId7f0d0228 = 2131558952;
        resId7f0d0041 = 2131558465;
        resId7f0d00a5 = 2131558565;
        resId7f0d013a = 2131558714;
        resId7f0d022a = 2131558954;
        resId7f0d0042 = 2131558466;
        resId7f0d00a6 = 2131558566;
        resId7f0d013b = 2131558715;
        resId7f0d022b = 2131558955;
        resId7f0d0043 = 2131558467;
        resId7f0d00ab = 2131558571;
        resId7f0d013c = 2131558716;
        resId7f0d022c = 2131558956;
        resId7f0d0044 = 2131558468;
        resId7f0d00ad = 2131558573;
        resId7f0d013d = 2131558717;
        resId7f0d022d = 2131558957;
        resId7f0d0045 = 2131558469;
        resId7f0d00ae = 2131558574;
        resId7f0d013e = 2131558718;
        resId7f0d022e = 2131558958;
        resId7f0d0046 = 2131558470;
        resId7f0d00b0 = 2131558576;
        resId7f0d013f = 2131558719;
        resId7f0d0237 = 2131558967;
        resId7f0d0047 = 2131558471;
        resId7f0d00d6 = 2131558614;
        resId7f0d0140 = 2131558720;
        resId7f0d0238 = 2131558968;
        resId7f0d0049 = 2131558473;
        resId7f0d00d7 = 2131558615;
        resId7f0d0141 = 2131558721;
        resId7f0d0239 = 2131558969;
        resId7f0d0051 = 2131558481;
        resId7f0d00d8 = 2131558616;
        resId7f0d0145 = 2131558725;
        resId7f0d023a = 2131558970;
        resId7f0d0052 = 2131558482;
        resId7f0d00e4 = 2131558628;
        resId7f0d0160 = 2131558752;
        resId7f0d023b = 2131558971;
        resId7f0d0054 = 2131558484;
        resId7f0d00e5 = 2131558629;
        resId7f0d0189 = 2131558793;
        resId7f0d023c = 2131558972;
        resId7f0d0057 = 2131558487;
        resId7f0d00e6 = 2131558630;
        resId7f0d018a = 2131558794;
        resId7f0d023d = 2131558973;
        resId7f0d0058 = 2131558488;
        resId7f0d00e7 = 2131558631;
        resId7f0d018b = 2131558795;
        resId7f0d023e = 2131558974;
        resId7f0d0059 = 2131558489;
        resId7f0d00e8 = 2131558632;
        resId7f0d018c = 2131558796;
        resId7f0d0242 = 2131558978;
        resId7f0d005a = 2131558490;
        resId7f0d00e9 = 2131558633;
        resId7f0d018d = 2131558797;
        resId7f0d0243 = 2131558979;
        resId7f0d005b = 2131558491;
        resId7f0d00ea = 2131558634;
        resId7f0d018e = 2131558798;
        resId7f0d0244 = 2131558980;
        resId7f0d005c = 2131558492;
        resId7f0d00eb = 2131558635;
        resId7f0d0190 = 2131558800;
        resId7f0d0245 = 2131558981;
        resId7f0d005d = 2131558493;
        resId7f0d00f3 = 2131558643;
        resId7f0d0191 = 2131558801;
        resId7f0d0247 = 2131558983;
        resId7f0d005e = 2131558494;
        resId7f0d00f5 = 2131558645;
        resId7f0d0192 = 2131558802;
        resId7f0d024a = 2131558986;
        resId7f0d005f = 2131558495;
        resId7f0d00f9 = 2131558649;
        resId7f0d0193 = 2131558803;
        resId7f0d024b = 2131558987;
        resId7f0d0060 = 2131558496;
        resId7f0d00fd = 2131558653;
        resId7f0d0194 = 2131558804;
        resId7f0d024c = 2131558988;
        resId7f0d0061 = 2131558497;
        resId7f0d00fe = 2131558654;
        resId7f0d0195 = 2131558805;
        resId7f0d025c = 2131559004;
        resId7f0d0063 = 2131558499;
        resId7f0d00ff = 2131558655;
        resId7f0d0196 = 2131558806;
        resId7f0d025f = 2131559007;
        resId7f0d0066 = 2131558502;
        resId7f0d0102 = 2131558658;
        resId7f0d0197 = 2131558807;
        resId7f0d0260 = 2131559008;
        resId7f0d0067 = 2131558503;
        resId7f0d0103 = 2131558659;
        resId7f0d0198 = 2131558808;
        resId7f0d0261 = 2131559009;


        // This is the lowest entry in the table: 0x1e is 30, giving 2131558430. Assignment order
        // inside the block does not matter, because no field reads another. Each field is set
        // once, when the class initializes.
        resId7f0d001e = 2131558430;
        resId7f0d0069 = 2131558505;
        resId7f0d0106 = 2131558662;
        resId7f0d0199 = 2131558809;
        resId7f0d0262 = 2131559010;
        resId7f0d001f = 2131558431;
        resId7f0d006b = 2131558507;
        resId7f0d0107 = 2131558663;
        resId7f0d019a = 2131558810;
        resId7f0d0263 = 2131559011;
        resId7f0d0020 = 2131558432;
        resId7f0d0071 = 2131558513;
        resId7f0d010c = 2131558668;
        resId7f0d019b = 2131558811;
        resId7f0d0264 = 2131559012;
        resId7f0d0022 = 2131558434;
        resId7f0d0072 = 2131558514;
        resId7f0d010d = 2131558669;
        resId7f0d019c = 2131558812;
        resId7f0d0265 = 2131559013;
        resId7f0d0023 = 2131558435;
        resId7f0d0073 = 2131558515;
        resId7f0d010e = 2131558670;
        resId7f0d019d = 2131558813;
        resId7f0d0266 = 2131559014;
        resId7f0d0026 = 2131558438;
        resId7f0d0074 = 2131558516;
        resId7f0d0110 = 2131558672;
        resId7f0d019e = 2131558814;
        resId7f0d0267 = 2131559015;
        resId7f0d0027 = 2131558439;
        resId7f0d0075 = 2131558517;
        resId7f0d0111 = 2131558673;
        resId7f0d019f = 2131558815;
        resId7f0d0268 = 2131559016;
        resId7f0d0028 = 2131558440;
        resId7f0d007b = 2131558523;
        resId7f0d011b = 2131558683;
        resId7f0d01a0 = 2131558816;
        resId7f0d0269 = 2131559017;
        resId7f0d0029 = 2131558441;
        resId7f0d007c = 2131558524;
        resId7f0d011c = 2131558684;
        resId7f0d01a1 = 2131558817;
        resId7f0d026a = 2131559018;
        resId7f0d002a = 2131558442;
        resId7f0d007e = 2131558526;
        resId7f0d011d = 2131558685;
        resId7f0d01a2 = 2131558818;
        resId7f0d026b = 2131559019;
        resId7f0d002b = 2131558443;
        resId7f0d007f = 2131558527;
        resId7f0d011f = 2131558687;
        resId7f0d01a3 = 2131558819;
        resId7f0d026c = 2131559020;
        resId7f0d002c = 2131558444;
        resId7f0d0080 = 2131558528;
        resId7f0d0120 = 2131558688;
        resId7f0d01a4 = 2131558820;
        resId7f0d026d = 2131559021;

        resId7f0d002d = 2131558445;
        resId7f0d0081 = 2131558529;
        resId7f0d0121 = 2131558689;
        resId7f0d01a5 = 2131558821;
        resId7f0d026e = 2131559022;
        resId7f0d002e = 2131558446;
        resId7f0d0082 = 2131558530;
        resId7f0d0122 = 2131558690;
        resId7f0d01a6 = 2131558822;
        resId7f0d026f = 2131559023;
        resId7f0d0032 = 2131558450;
        resId7f0d0083 = 2131558531;
        resId7f0d0126 = 2131558694;
        resId7f0d01a9 = 2131558825;
        resId7f0d0270 = 2131559024;
        resId7f0d0033 = 2131558451;
        resId7f0d0094 = 2131558548;
        resId7f0d0127 = 2131558695;
        resId7f0d01de = 2131558878;
        resId7f0d0275 = 2131559029;
        resId7f0d0034 = 2131558452;
        resId7f0d0096 = 2131558550;
        resId7f0d0128 = 2131558696;
        resId7f0d01df = 2131558879;
        // This is the highest entry: 0x295 is 661, giving 2131559061. The entries are not
        // contiguous, so an id cannot be derived from a neighbour by adding an offset.
        resId7f0d0295 = 2131559061;


        resId7f0d0035 = 2131558453;
        resId7f0d0097 = 2131558551;
        resId7f0d012a = 2131558698;
        resId7f0d01ff = 2131558911;
        resId7f0d0036 = 2131558454;
        resId7f0d0098 = 2131558552;
        resId7f0d012b = 2131558699;
        resId7f0d020f = 2131558927;
        resId7f0d0037 = 2131558455;
        resId7f0d009b = 2131558555;
        resId7f0d012c = 2131558700;
        resId7f0d0210 = 2131558928;
        resId7f0d0038 = 2131558456;
        resId7f0d009c = 2131558556;
        resId7f0d012d = 2131558701;
        resId7f0d0211 = 2131558929;
        resId7f0d0039 = 2131558457;
        resId7f0d009d = 2131558557;
        resId7f0d012e = 2131558702;
        resId7f0d021f = 2131558943;

        resId7f0d003b = 2131558459;
        resId7f0d009e = 2131558558;

        resId7f0d012f = 2131558703;
        resId7f0d0224 = 2131558948;

        resId7f0d003c = 2131558460;
        resId7f0d009f = 2131558559;
        resId7f0d0136 = 2131558710;
        resId7f0d0225 = 2131558949;
        resId7f0d003d = 2131558461;
        resId7f0d00a0 = 2131558560;
        resId7f0d0137 = 2131558711;
        resId7f0d0226 = 2131558950;
        resId7f0d003f = 2131558463;
        resId7f0d00a1 = 2131558561;
        resId7f0d0138 = 2131558712;
        resId7f0d0227 = 2131558951;

    }
}
