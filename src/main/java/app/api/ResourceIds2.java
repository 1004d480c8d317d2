/*
 * Holds named integer ids in mutable static fields. Most fields carry literal values in two
 * families: uppercase letter fields with a digit suffix, and resourceIdLower fields that give each
 * letter ten values. Further fields copy either resourceIdLower fields or R.id entries when the
 * class initializes. No two literal values repeat. If the literal fields are ordered by suffix
 * (none first, then 0 to 8), then lowercase before uppercase, then by letter, their values rise
 * strictly, so each family's blocks interleave without overlapping.
 */
package app.api;

/**
 * The class is abstract and has only static members, so it serves as a holder and cannot be
 * created with new. Every field is static and not final: any code can reassign one, all readers
 * then see the change, and no field is a constant expression, so none can serve as a case label in
 * a switch. Static initializers run in text order when the class first initializes, which matters
 * for the copying fields further down.
 */
public abstract class ResourceIds2 {
	/**
	 * The uppercase fields without a suffix run from 2131296363 for A to 2131296391 for Z and rise
	 * with the letter, even though B is declared before A. Most steps are 1, but M 2131296375 to N
	 * 2131296377 skips one value, and P 2131296379 to Q 2131296382 skips two. The block sits
	 * directly above resourceIdLowerZ at 2131296362 and directly below resourceIdLowerA0 at
	 * 2131296392.
	 */
	public static int resourceIdB = 2131296364;
	public static int resourceIdA = 2131296363;
	public static int resourceIdC = 2131296365;
	public static int resourceIdD = 2131296366;
	public static int resourceIdE = 2131296367;
	public static int resourceIdF = 2131296368;
	public static int resourceIdG = 2131296369;
	public static int resourceIdH = 2131296370;
	public static int resourceIdI = 2131296371;
	public static int resourceIdJ = 2131296372;
	public static int resourceIdK = 2131296373;
	public static int resourceIdL = 2131296374;
	public static int resourceIdM = 2131296375;
	public static int resourceIdN = 2131296377;
	public static int resourceIdO = 2131296378;
	public static int resourceIdP = 2131296379;
	public static int resourceIdQ = 2131296382;
	public static int resourceIdR = 2131296383;
	public static int resourceIdS = 2131296384;
	public static int resourceIdT = 2131296385;
	public static int resourceIdU = 2131296386;
	public static int resourceIdV = 2131296387;
	public static int resourceIdW = 2131296388;
	public static int resourceIdX = 2131296389;
	public static int resourceIdY = 2131296390;
	public static int resourceIdZ = 2131296391;

	/**
	 * Suffix 0 runs from 2131296421 for A0 to 2131296449 for Z0. It sits between resourceIdLowerZ0
	 * at 2131296420 and resourceIdLowerA1 at 2131296450, so it touches the lowercase blocks on
	 * both sides. The steps include gaps, for example D0 2131296424 to E0 2131296426 and U0
	 * 2131296442 to V0 2131296444.
	 */
	public static int resourceIdA0 = 2131296421;
	public static int resourceIdB0 = 2131296422;
	public static int resourceIdC0 = 2131296423;
	public static int resourceIdD0 = 2131296424;
	public static int resourceIdE0 = 2131296426;
	public static int resourceIdF0 = 2131296427;
	public static int resourceIdG0 = 2131296428;
	public static int resourceIdH0 = 2131296429;
	public static int resourceIdI0 = 2131296430;
	public static int resourceIdJ0 = 2131296431;
	public static int resourceIdK0 = 2131296432;
	public static int resourceIdL0 = 2131296433;
	public static int resourceIdM0 = 2131296434;
	public static int resourceIdN0 = 2131296435;
	public static int resourceIdO0 = 2131296436;
	public static int resourceIdP0 = 2131296437;
	public static int resourceIdQ0 = 2131296438;
	public static int resourceIdR0 = 2131296439;
	public static int resourceIdS0 = 2131296440;
	public static int resourceIdT0 = 2131296441;
	public static int resourceIdU0 = 2131296442;
	public static int resourceIdV0 = 2131296444;
	public static int resourceIdW0 = 2131296446;
	public static int resourceIdX0 = 2131296447;
	public static int resourceIdY0 = 2131296448;
	public static int resourceIdZ0 = 2131296449;

	/**
	 * Suffix 1 runs from 2131296485 to 2131296528, with wider steps than the blocks before it. I1
	 * 2131296494 to J1 2131296503 is a step of 9, and W1 2131296519 to X1 2131296525 is a step of
	 * 6. The next value in the interleaved order is resourceIdLowerA2 at 2131296530.
	 */
	public static int resourceIdA1 = 2131296485;
	public static int resourceIdB1 = 2131296487;
	public static int resourceIdC1 = 2131296488;
	public static int resourceIdD1 = 2131296489;
	public static int resourceIdE1 = 2131296490;
	public static int resourceIdF1 = 2131296491;
	public static int resourceIdG1 = 2131296492;
	public static int resourceIdH1 = 2131296493;
	public static int resourceIdI1 = 2131296494;
	public static int resourceIdJ1 = 2131296503;
	public static int resourceIdK1 = 2131296504;
	public static int resourceIdL1 = 2131296505;
	public static int resourceIdM1 = 2131296506;
	public static int resourceIdN1 = 2131296507;
	public static int resourceIdO1 = 2131296509;
	public static int resourceIdP1 = 2131296510;
	public static int resourceIdQ1 = 2131296511;
	public static int resourceIdR1 = 2131296512;
	public static int resourceIdS1 = 2131296514;
	public static int resourceIdT1 = 2131296515;
	public static int resourceIdU1 = 2131296517;
	public static int resourceIdV1 = 2131296518;
	public static int resourceIdW1 = 2131296519;
	public static int resourceIdX1 = 2131296525;
	public static int resourceIdY1 = 2131296527;
	public static int resourceIdZ1 = 2131296528;

	/**
	 * Suffix 2 spans 2131296585 to 2131296645. A2 to B2 alone steps by 9 (2131296585 to
	 * 2131296594), and P2 2131296619 to Q2 2131296626 steps by 7. Values still rise strictly with
	 * the letter, so alphabetical order of these names matches numeric order.
	 */
	public static int resourceIdA2 = 2131296585;
	public static int resourceIdB2 = 2131296594;
	public static int resourceIdC2 = 2131296595;
	public static int resourceIdD2 = 2131296597;
	public static int resourceIdE2 = 2131296601;
	public static int resourceIdF2 = 2131296602;
	public static int resourceIdG2 = 2131296605;
	public static int resourceIdH2 = 2131296606;
	public static int resourceIdI2 = 2131296607;
	public static int resourceIdJ2 = 2131296608;
	public static int resourceIdK2 = 2131296609;
	public static int resourceIdL2 = 2131296610;
	public static int resourceIdM2 = 2131296611;
	public static int resourceIdN2 = 2131296613;
	public static int resourceIdO2 = 2131296618;
	public static int resourceIdP2 = 2131296619;
	public static int resourceIdQ2 = 2131296626;
	public static int resourceIdR2 = 2131296627;
	public static int resourceIdS2 = 2131296630;
	public static int resourceIdT2 = 2131296634;
	public static int resourceIdU2 = 2131296637;
	public static int resourceIdV2 = 2131296638;
	public static int resourceIdW2 = 2131296639;
	public static int resourceIdX2 = 2131296641;
	public static int resourceIdY2 = 2131296644;
	public static int resourceIdZ2 = 2131296645;

	/**
	 * Suffix 3 runs from 2131296695 to 2131296763. F3 2131296705 to G3 2131296737 is a step of 32,
	 * the largest inside any uppercase block. Its neighbours in value are resourceIdLowerZ3 at
	 * 2131296694 below and resourceIdLowerA4 at 2131296765 above.
	 */
	public static int resourceIdA3 = 2131296695;
	public static int resourceIdB3 = 2131296696;
	public static int resourceIdC3 = 2131296697;
	public static int resourceIdD3 = 2131296699;
	public static int resourceIdE3 = 2131296703;
	public static int resourceIdF3 = 2131296705;
	public static int resourceIdG3 = 2131296737;
	public static int resourceIdH3 = 2131296738;
	public static int resourceIdI3 = 2131296739;
	public static int resourceIdJ3 = 2131296740;
	public static int resourceIdK3 = 2131296741;
	public static int resourceIdL3 = 2131296742;
	public static int resourceIdM3 = 2131296743;
	public static int resourceIdN3 = 2131296744;
	public static int resourceIdO3 = 2131296747;
	public static int resourceIdP3 = 2131296749;
	public static int resourceIdQ3 = 2131296750;
	public static int resourceIdR3 = 2131296752;
	public static int resourceIdS3 = 2131296753;
	public static int resourceIdT3 = 2131296754;
	public static int resourceIdU3 = 2131296755;
	public static int resourceIdV3 = 2131296756;
	public static int resourceIdW3 = 2131296757;
	public static int resourceIdX3 = 2131296758;
	public static int resourceIdY3 = 2131296759;
	public static int resourceIdZ3 = 2131296763;

	/**
	 * Suffix 4 runs from 2131296810 to 2131296874 with uneven steps between 1 and 7, for example
	 * A4 2131296810 to B4 2131296817 and T4 2131296862 to U4 2131296869. It ends below
	 * resourceIdLowerA5 at 2131296879.
	 */
	public static int resourceIdA4 = 2131296810;
	public static int resourceIdB4 = 2131296817;
	public static int resourceIdC4 = 2131296820;
	public static int resourceIdD4 = 2131296822;
	public static int resourceIdE4 = 2131296823;
	public static int resourceIdF4 = 2131296829;
	public static int resourceIdG4 = 2131296832;
	public static int resourceIdH4 = 2131296834;
	public static int resourceIdI4 = 2131296835;
	public static int resourceIdJ4 = 2131296836;
	public static int resourceIdK4 = 2131296838;
	public static int resourceIdL4 = 2131296839;
	public static int resourceIdM4 = 2131296845;
	public static int resourceIdN4 = 2131296849;
	public static int resourceIdO4 = 2131296851;
	public static int resourceIdP4 = 2131296853;
	public static int resourceIdQ4 = 2131296854;
	public static int resourceIdR4 = 2131296859;
	public static int resourceIdS4 = 2131296861;
	public static int resourceIdT4 = 2131296862;
	public static int resourceIdU4 = 2131296869;
	public static int resourceIdV4 = 2131296870;
	public static int resourceIdW4 = 2131296871;
	public static int resourceIdX4 = 2131296872;
	public static int resourceIdY4 = 2131296873;
	public static int resourceIdZ4 = 2131296874;

	/**
	 * Suffix 5 is the only uppercase block without a gap. A5 is 2131296966 and each later letter
	 * adds 1, so Z5 is 2131296966 + 25 = 2131296991. resourceIdLowerZ5 at 2131296965 lies just
	 * below it, and resourceIdLowerA6 at 2131296992 lies just above it.
	 */
	public static int resourceIdA5 = 2131296966;
	public static int resourceIdB5 = 2131296967;
	public static int resourceIdC5 = 2131296968;
	public static int resourceIdD5 = 2131296969;
	public static int resourceIdE5 = 2131296970;
	public static int resourceIdF5 = 2131296971;
	public static int resourceIdG5 = 2131296972;
	public static int resourceIdH5 = 2131296973;
	public static int resourceIdI5 = 2131296974;
	public static int resourceIdJ5 = 2131296975;
	public static int resourceIdK5 = 2131296976;
	public static int resourceIdL5 = 2131296977;
	public static int resourceIdM5 = 2131296978;
	public static int resourceIdN5 = 2131296979;
	public static int resourceIdO5 = 2131296980;
	public static int resourceIdP5 = 2131296981;
	public static int resourceIdQ5 = 2131296982;
	public static int resourceIdR5 = 2131296983;
	public static int resourceIdS5 = 2131296984;
	public static int resourceIdT5 = 2131296985;
	public static int resourceIdU5 = 2131296986;
	public static int resourceIdV5 = 2131296987;
	public static int resourceIdW5 = 2131296988;
	public static int resourceIdX5 = 2131296989;
	public static int resourceIdY5 = 2131296990;
	public static int resourceIdZ5 = 2131296991;

	/**
	 * Suffix 6 runs from 2131297019 to 2131297046 and steps by 1 except in two places: E6
	 * 2131297023 to F6 2131297025, and W6 2131297042 to X6 2131297044.
	 */
	public static int resourceIdA6 = 2131297019;
	public static int resourceIdB6 = 2131297020;
	public static int resourceIdC6 = 2131297021;
	public static int resourceIdD6 = 2131297022;
	public static int resourceIdE6 = 2131297023;
	public static int resourceIdF6 = 2131297025;
	public static int resourceIdG6 = 2131297026;
	public static int resourceIdH6 = 2131297027;
	public static int resourceIdI6 = 2131297028;
	public static int resourceIdJ6 = 2131297029;
	public static int resourceIdK6 = 2131297030;
	public static int resourceIdL6 = 2131297031;
	public static int resourceIdM6 = 2131297032;
	public static int resourceIdN6 = 2131297033;
	public static int resourceIdO6 = 2131297034;
	public static int resourceIdP6 = 2131297035;
	public static int resourceIdQ6 = 2131297036;
	public static int resourceIdR6 = 2131297037;
	public static int resourceIdS6 = 2131297038;
	public static int resourceIdT6 = 2131297039;
	public static int resourceIdU6 = 2131297040;
	public static int resourceIdV6 = 2131297041;
	public static int resourceIdW6 = 2131297042;
	public static int resourceIdX6 = 2131297044;
	public static int resourceIdY6 = 2131297045;
	public static int resourceIdZ6 = 2131297046;

	/**
	 * Suffix 7 runs from 2131297079 to 2131297112. Its longest step is N7 2131297093 to O7
	 * 2131297098, a step of 5. resourceIdLowerA8 at 2131297113 follows Z7 directly.
	 */
	public static int resourceIdA7 = 2131297079;
	public static int resourceIdB7 = 2131297080;
	public static int resourceIdC7 = 2131297081;
	public static int resourceIdD7 = 2131297082;
	public static int resourceIdE7 = 2131297083;
	public static int resourceIdF7 = 2131297084;
	public static int resourceIdG7 = 2131297085;
	public static int resourceIdH7 = 2131297086;
	public static int resourceIdI7 = 2131297087;
	public static int resourceIdJ7 = 2131297088;
	public static int resourceIdK7 = 2131297090;
	public static int resourceIdL7 = 2131297091;
	public static int resourceIdM7 = 2131297092;
	public static int resourceIdN7 = 2131297093;
	public static int resourceIdO7 = 2131297098;
	public static int resourceIdP7 = 2131297099;
	public static int resourceIdQ7 = 2131297100;
	public static int resourceIdR7 = 2131297101;
	public static int resourceIdS7 = 2131297103;
	public static int resourceIdT7 = 2131297104;
	public static int resourceIdU7 = 2131297106;
	public static int resourceIdV7 = 2131297108;
	public static int resourceIdW7 = 2131297109;
	public static int resourceIdX7 = 2131297110;
	public static int resourceIdY7 = 2131297111;
	public static int resourceIdZ7 = 2131297112;

	/**
	 * Suffix 8 has seven fields, A8 to G8, and is the only uppercase block that stops before Z.
	 * Its values run from 2131297154 to 2131297171 and are the largest literals in the class.
	 */
	public static int resourceIdA8 = 2131297154;
	public static int resourceIdB8 = 2131297160;
	public static int resourceIdC8 = 2131297161;
	public static int resourceIdD8 = 2131297162;
	public static int resourceIdE8 = 2131297163;
	public static int resourceIdF8 = 2131297170;
	public static int resourceIdG8 = 2131297171;

	/**
	 * Each lowercase letter has ten fields: one with no suffix, then suffixes 0 to 8, with values
	 * rising by suffix. For A they are 2131296321, 2131296392, 2131296450 and so on, up to
	 * 2131297113 for A8. Each value falls into the block for its suffix, so resourceIdLowerA0 at
	 * 2131296392 lies between resourceIdZ at 2131296391 and resourceIdA0 at 2131296421.
	 * resourceIdLowerA is the smallest literal in the class.
	 */
	public static int resourceIdLowerA = 2131296321;
	public static int resourceIdLowerA0 = 2131296392;
	public static int resourceIdLowerA1 = 2131296450;
	public static int resourceIdLowerA2 = 2131296530;
	public static int resourceIdLowerA3 = 2131296646;
	public static int resourceIdLowerA4 = 2131296765;
	public static int resourceIdLowerA5 = 2131296879;
	public static int resourceIdLowerA6 = 2131296992;
	public static int resourceIdLowerA7 = 2131297047;
	public static int resourceIdLowerA8 = 2131297113;

	/**
	 * resourceIdLowerB is 2131296325, four above resourceIdLowerA. The no-suffix lowercase block
	 * keeps stepping unevenly, for example from J 2131296337 to K 2131296344.
	 */
	public static int resourceIdLowerB = 2131296325;
	public static int resourceIdLowerB0 = 2131296393;
	public static int resourceIdLowerB1 = 2131296451;
	public static int resourceIdLowerB2 = 2131296531;
	public static int resourceIdLowerB3 = 2131296648;
	public static int resourceIdLowerB4 = 2131296770;
	public static int resourceIdLowerB5 = 2131296880;
	public static int resourceIdLowerB6 = 2131296993;
	public static int resourceIdLowerB7 = 2131297048;
	public static int resourceIdLowerB8 = 2131297114;

	/**
	 * Within one suffix the letters still order the values: resourceIdLowerC2 is 2131296533, above
	 * B2 at 2131296531 and below D2 at 2131296534. resourceLowerC2 further down copies this value,
	 * and resourceLowerC5 copies C5 at 2131296881.
	 */
	public static int resourceIdLowerC = 2131296326;
	public static int resourceIdLowerC0 = 2131296394;
	public static int resourceIdLowerC1 = 2131296453;
	public static int resourceIdLowerC2 = 2131296533;
	public static int resourceIdLowerC3 = 2131296649;
	public static int resourceIdLowerC4 = 2131296771;
	public static int resourceIdLowerC5 = 2131296881;
	public static int resourceIdLowerC6 = 2131296994;
	public static int resourceIdLowerC7 = 2131297049;
	public static int resourceIdLowerC8 = 2131297116;

	/**
	 * D8 is 2131297121, five above C8 at 2131297116. The lowercase suffix-8 block runs from
	 * 2131297113 for A8 to 2131297153 for Z8, directly below resourceIdA8.
	 */
	public static int resourceIdLowerD = 2131296329;
	public static int resourceIdLowerD0 = 2131296395;
	public static int resourceIdLowerD1 = 2131296454;
	public static int resourceIdLowerD2 = 2131296534;
	public static int resourceIdLowerD3 = 2131296650;
	public static int resourceIdLowerD4 = 2131296773;
	public static int resourceIdLowerD5 = 2131296883;
	public static int resourceIdLowerD6 = 2131296995;
	public static int resourceIdLowerD7 = 2131297050;
	public static int resourceIdLowerD8 = 2131297121;

	/**
	 * Every lowercase suffix-1 value lies above every suffix-0 value, with the uppercase suffix-0
	 * block in between. E0 is 2131296396, resourceIdA0 to resourceIdZ0 cover 2131296421 to
	 * 2131296449, and E1 is 2131296455.
	 */
	public static int resourceIdLowerE = 2131296332;
	public static int resourceIdLowerE0 = 2131296396;
	public static int resourceIdLowerE1 = 2131296455;
	public static int resourceIdLowerE2 = 2131296535;
	public static int resourceIdLowerE3 = 2131296652;
	public static int resourceIdLowerE4 = 2131296774;
	public static int resourceIdLowerE5 = 2131296884;
	public static int resourceIdLowerE6 = 2131296996;
	public static int resourceIdLowerE7 = 2131297051;
	public static int resourceIdLowerE8 = 2131297122;

	/**
	 * F3 is 2131296656, four above E3 at 2131296652. The lowercase suffix-3 block climbs from
	 * 2131296646 for A3 to 2131296694 for Z3, with its wider steps among the early letters, such
	 * as G3 2131296662 to H3 2131296670.
	 */
	public static int resourceIdLowerF = 2131296333;
	public static int resourceIdLowerF0 = 2131296397;
	public static int resourceIdLowerF1 = 2131296456;
	public static int resourceIdLowerF2 = 2131296536;
	public static int resourceIdLowerF3 = 2131296656;
	public static int resourceIdLowerF4 = 2131296775;
	public static int resourceIdLowerF5 = 2131296885;
	public static int resourceIdLowerF6 = 2131296997;
	public static int resourceIdLowerF7 = 2131297052;
	public static int resourceIdLowerF8 = 2131297124;

	/**
	 * G5 is 2131296892, seven above F5 at 2131296885. The lowercase suffix-5 block has the widest
	 * spread of any lowercase block, from 2131296879 for A5 to 2131296965 for Z5.
	 */
	public static int resourceIdLowerG = 2131296334;
	public static int resourceIdLowerG0 = 2131296398;
	public static int resourceIdLowerG1 = 2131296457;
	public static int resourceIdLowerG2 = 2131296537;
	public static int resourceIdLowerG3 = 2131296662;
	public static int resourceIdLowerG4 = 2131296776;
	public static int resourceIdLowerG5 = 2131296892;
	public static int resourceIdLowerG6 = 2131296998;
	public static int resourceIdLowerG7 = 2131297053;
	public static int resourceIdLowerG8 = 2131297126;

	/**
	 * The H values are 2131296335, 2131296399, 2131296458, 2131296538, 2131296670, 2131296777,
	 * 2131296893, 2131296999, 2131297055 and 2131297127. Each one lies in its own suffix block and
	 * is larger than the one before it.
	 */
	public static int resourceIdLowerH = 2131296335;
	public static int resourceIdLowerH0 = 2131296399;
	public static int resourceIdLowerH1 = 2131296458;
	public static int resourceIdLowerH2 = 2131296538;
	public static int resourceIdLowerH3 = 2131296670;
	public static int resourceIdLowerH4 = 2131296777;
	public static int resourceIdLowerH5 = 2131296893;
	public static int resourceIdLowerH6 = 2131296999;
	public static int resourceIdLowerH7 = 2131297055;
	public static int resourceIdLowerH8 = 2131297127;

	/**
	 * I6 is 2131297000. The lowercase suffix-6 block steps by exactly 1 from A6 at 2131296992
	 * through Y6 at 2131297016, then by 2 to Z6 at 2131297018.
	 */
	public static int resourceIdLowerI = 2131296336;
	public static int resourceIdLowerI0 = 2131296400;
	public static int resourceIdLowerI1 = 2131296459;
	public static int resourceIdLowerI2 = 2131296539;
	public static int resourceIdLowerI3 = 2131296672;
	public static int resourceIdLowerI4 = 2131296778;
	public static int resourceIdLowerI5 = 2131296894;
	public static int resourceIdLowerI6 = 2131297000;
	public static int resourceIdLowerI7 = 2131297056;
	public static int resourceIdLowerI8 = 2131297135;

	/**
	 * J7 is 2131297059, three above I7 at 2131297056. The lowercase suffix-7 block runs from
	 * 2131297047 to 2131297078 and sits between resourceIdZ6 at 2131297046 and resourceIdA7 at
	 * 2131297079.
	 */
	public static int resourceIdLowerJ = 2131296337;
	public static int resourceIdLowerJ0 = 2131296401;
	public static int resourceIdLowerJ1 = 2131296460;
	public static int resourceIdLowerJ2 = 2131296540;
	public static int resourceIdLowerJ3 = 2131296674;
	public static int resourceIdLowerJ4 = 2131296779;
	public static int resourceIdLowerJ5 = 2131296897;
	public static int resourceIdLowerJ6 = 2131297001;
	public static int resourceIdLowerJ7 = 2131297059;
	public static int resourceIdLowerJ8 = 2131297136;

	/**
	 * K1 is 2131296461 and L1 is 2131296470, a step of 9, the widest in the lowercase suffix-1
	 * block. That block otherwise climbs from 2131296450 to 2131296484 by 1 or 2.
	 */
	public static int resourceIdLowerK = 2131296344;
	public static int resourceIdLowerK0 = 2131296403;
	public static int resourceIdLowerK1 = 2131296461;
	public static int resourceIdLowerK2 = 2131296541;
	public static int resourceIdLowerK3 = 2131296675;
	public static int resourceIdLowerK4 = 2131296781;
	public static int resourceIdLowerK5 = 2131296898;
	public static int resourceIdLowerK6 = 2131297002;
	public static int resourceIdLowerK7 = 2131297060;
	public static int resourceIdLowerK8 = 2131297137;

	/**
	 * L2 at 2131296554 follows K2 at 2131296541 by 13, and P2 2131296559 to Q2 2131296570 is a
	 * step of 11. The lowercase suffix-2 block spans 2131296530 to 2131296584.
	 */
	public static int resourceIdLowerL = 2131296346;
	public static int resourceIdLowerL0 = 2131296404;
	public static int resourceIdLowerL1 = 2131296470;
	public static int resourceIdLowerL2 = 2131296554;
	public static int resourceIdLowerL3 = 2131296678;
	public static int resourceIdLowerL4 = 2131296782;
	public static int resourceIdLowerL5 = 2131296901;
	public static int resourceIdLowerL6 = 2131297003;
	public static int resourceIdLowerL7 = 2131297063;
	public static int resourceIdLowerL8 = 2131297138;

	/**
	 * The distance between suffixes differs from letter to letter: M0 minus M is 2131296405 -
	 * 2131296347 = 58, while M1 minus M0 is 66. A fixed offset between letters therefore cannot be
	 * assumed.
	 */
	public static int resourceIdLowerM = 2131296347;
	public static int resourceIdLowerM0 = 2131296405;
	public static int resourceIdLowerM1 = 2131296471;
	public static int resourceIdLowerM2 = 2131296555;
	public static int resourceIdLowerM3 = 2131296681;
	public static int resourceIdLowerM4 = 2131296783;
	public static int resourceIdLowerM5 = 2131296902;
	public static int resourceIdLowerM6 = 2131297004;
	public static int resourceIdLowerM7 = 2131297064;
	public static int resourceIdLowerM8 = 2131297139;

	/**
	 * The lowercase suffix-0 block steps by 1 apart from three gaps of 2: J0 2131296401 to K0
	 * 2131296403, M0 2131296405 to N0 2131296407, and X0 2131296417 to Y0 2131296419.
	 */
	public static int resourceIdLowerN = 2131296348;
	public static int resourceIdLowerN0 = 2131296407;
	public static int resourceIdLowerN1 = 2131296472;
	public static int resourceIdLowerN2 = 2131296556;
	public static int resourceIdLowerN3 = 2131296682;
	public static int resourceIdLowerN4 = 2131296784;
	public static int resourceIdLowerN5 = 2131296906;
	public static int resourceIdLowerN6 = 2131297005;
	public static int resourceIdLowerN7 = 2131297065;
	public static int resourceIdLowerN8 = 2131297140;

	/**
	 * resourceLowerO copies resourceIdLowerO, which is 2131296349. O4 at 2131296786 is two above
	 * N4 at 2131296784, one of the small gaps in the lowercase suffix-4 block from 2131296765 to
	 * 2131296807.
	 */
	public static int resourceIdLowerO = 2131296349;
	public static int resourceIdLowerO0 = 2131296408;
	public static int resourceIdLowerO1 = 2131296473;
	public static int resourceIdLowerO2 = 2131296557;
	public static int resourceIdLowerO3 = 2131296683;
	public static int resourceIdLowerO4 = 2131296786;
	public static int resourceIdLowerO5 = 2131296918;
	public static int resourceIdLowerO6 = 2131297006;
	public static int resourceIdLowerO7 = 2131297066;
	public static int resourceIdLowerO8 = 2131297141;

	/**
	 * resourceLowerP copies resourceIdLowerP, which is 2131296350. P4 2131296790 to Q4 2131296791
	 * is a step of 1, but Q4 to R4 2131296799 is a step of 8, the largest in the lowercase
	 * suffix-4 block.
	 */
	public static int resourceIdLowerP = 2131296350;
	public static int resourceIdLowerP0 = 2131296409;
	public static int resourceIdLowerP1 = 2131296474;
	public static int resourceIdLowerP2 = 2131296559;
	public static int resourceIdLowerP3 = 2131296684;
	public static int resourceIdLowerP4 = 2131296790;
	public static int resourceIdLowerP5 = 2131296922;
	public static int resourceIdLowerP6 = 2131297007;
	public static int resourceIdLowerP7 = 2131297067;
	public static int resourceIdLowerP8 = 2131297142;

	/**
	 * Q2 at 2131296570 is eleven above P2. Q8 at 2131297143 lies in the run from I8 at 2131297135
	 * to T8 at 2131297146, where each letter adds exactly 1.
	 */
	public static int resourceIdLowerQ = 2131296351;
	public static int resourceIdLowerQ0 = 2131296410;
	public static int resourceIdLowerQ1 = 2131296475;
	public static int resourceIdLowerQ2 = 2131296570;
	public static int resourceIdLowerQ3 = 2131296685;
	public static int resourceIdLowerQ4 = 2131296791;
	public static int resourceIdLowerQ5 = 2131296923;
	public static int resourceIdLowerQ6 = 2131297008;
	public static int resourceIdLowerQ7 = 2131297068;
	public static int resourceIdLowerQ8 = 2131297143;

	/**
	 * resourceLowerR copies resourceIdLowerR, which is 2131296352. R5 at 2131296926 lies three
	 * above Q5 at 2131296923.
	 */
	public static int resourceIdLowerR = 2131296352;
	public static int resourceIdLowerR0 = 2131296411;
	public static int resourceIdLowerR1 = 2131296476;
	public static int resourceIdLowerR2 = 2131296571;
	public static int resourceIdLowerR3 = 2131296686;
	public static int resourceIdLowerR4 = 2131296799;
	public static int resourceIdLowerR5 = 2131296926;
	public static int resourceIdLowerR6 = 2131297009;
	public static int resourceIdLowerR7 = 2131297069;
	public static int resourceIdLowerR8 = 2131297144;

	/**
	 * S has three short-name copies further down: resourceLowerS copies 2131296353,
	 * resourceLowerS2 copies 2131296572, and resourceLowerS6 copies 2131297010.
	 */
	public static int resourceIdLowerS = 2131296353;
	public static int resourceIdLowerS0 = 2131296412;
	public static int resourceIdLowerS1 = 2131296477;
	public static int resourceIdLowerS2 = 2131296572;
	public static int resourceIdLowerS3 = 2131296687;
	public static int resourceIdLowerS4 = 2131296800;
	public static int resourceIdLowerS5 = 2131296928;
	public static int resourceIdLowerS6 = 2131297010;
	public static int resourceIdLowerS7 = 2131297070;
	public static int resourceIdLowerS8 = 2131297145;

	/**
	 * resourceLowerT copies T at 2131296354, and resourceLowerT8 copies T8 at 2131297146. T5 at
	 * 2131296934 is six above S5 at 2131296928.
	 */
	public static int resourceIdLowerT = 2131296354;
	public static int resourceIdLowerT0 = 2131296413;
	public static int resourceIdLowerT1 = 2131296478;
	public static int resourceIdLowerT2 = 2131296574;
	public static int resourceIdLowerT3 = 2131296688;
	public static int resourceIdLowerT4 = 2131296801;
	public static int resourceIdLowerT5 = 2131296934;
	public static int resourceIdLowerT6 = 2131297011;
	public static int resourceIdLowerT7 = 2131297072;
	public static int resourceIdLowerT8 = 2131297146;

	/**
	 * resourceLowerU copies U at 2131296355. U8 at 2131297148 is two above T8, the step that ends
	 * the run of consecutive suffix-8 values.
	 */
	public static int resourceIdLowerU = 2131296355;
	public static int resourceIdLowerU0 = 2131296414;
	public static int resourceIdLowerU1 = 2131296479;
	public static int resourceIdLowerU2 = 2131296575;
	public static int resourceIdLowerU3 = 2131296689;
	public static int resourceIdLowerU4 = 2131296802;
	public static int resourceIdLowerU5 = 2131296935;
	public static int resourceIdLowerU6 = 2131297012;
	public static int resourceIdLowerU7 = 2131297073;
	public static int resourceIdLowerU8 = 2131297148;

	/**
	 * V is 2131296357, two above U. V5 at 2131296943 is eight above U5 at 2131296935.
	 */
	public static int resourceIdLowerV = 2131296357;
	public static int resourceIdLowerV0 = 2131296415;
	public static int resourceIdLowerV1 = 2131296480;
	public static int resourceIdLowerV2 = 2131296576;
	public static int resourceIdLowerV3 = 2131296690;
	public static int resourceIdLowerV4 = 2131296803;
	public static int resourceIdLowerV5 = 2131296943;
	public static int resourceIdLowerV6 = 2131297013;
	public static int resourceIdLowerV7 = 2131297074;
	public static int resourceIdLowerV8 = 2131297149;

	/**
	 * resourceLowerW copies W at 2131296358. W5 at 2131296944 directly follows V5.
	 */
	public static int resourceIdLowerW = 2131296358;
	public static int resourceIdLowerW0 = 2131296416;
	public static int resourceIdLowerW1 = 2131296481;
	public static int resourceIdLowerW2 = 2131296577;
	public static int resourceIdLowerW3 = 2131296691;
	public static int resourceIdLowerW4 = 2131296804;
	public static int resourceIdLowerW5 = 2131296944;
	public static int resourceIdLowerW6 = 2131297014;
	public static int resourceIdLowerW7 = 2131297075;
	public static int resourceIdLowerW8 = 2131297150;

	/**
	 * X5 at 2131296962 is eighteen above W5 at 2131296944, the widest step inside any lowercase
	 * block.
	 */
	public static int resourceIdLowerX = 2131296359;
	public static int resourceIdLowerX0 = 2131296417;
	public static int resourceIdLowerX1 = 2131296482;
	public static int resourceIdLowerX2 = 2131296578;
	public static int resourceIdLowerX3 = 2131296692;
	public static int resourceIdLowerX4 = 2131296805;
	public static int resourceIdLowerX5 = 2131296962;
	public static int resourceIdLowerX6 = 2131297015;
	public static int resourceIdLowerX7 = 2131297076;
	public static int resourceIdLowerX8 = 2131297151;

	/**
	 * resourceLowerY copies Y at 2131296361. Y0 at 2131296419 is two above X0 at 2131296417.
	 */
	public static int resourceIdLowerY = 2131296361;
	public static int resourceIdLowerY0 = 2131296419;
	public static int resourceIdLowerY1 = 2131296483;
	public static int resourceIdLowerY2 = 2131296579;
	public static int resourceIdLowerY3 = 2131296693;
	public static int resourceIdLowerY4 = 2131296806;
	public static int resourceIdLowerY5 = 2131296964;
	public static int resourceIdLowerY6 = 2131297016;
	public static int resourceIdLowerY7 = 2131297077;
	public static int resourceIdLowerY8 = 2131297152;

	/**
	 * Z closes each lowercase suffix block and is followed directly by an uppercase A in most of
	 * them. For example, Z5 at 2131296965 is one below resourceIdA5 at 2131296966, and Z8 at
	 * 2131297153 is one below resourceIdA8 at 2131297154.
	 */
	public static int resourceIdLowerZ = 2131296362;
	public static int resourceIdLowerZ0 = 2131296420;
	public static int resourceIdLowerZ1 = 2131296484;
	public static int resourceIdLowerZ2 = 2131296584;
	public static int resourceIdLowerZ3 = 2131296694;
	public static int resourceIdLowerZ4 = 2131296807;
	public static int resourceIdLowerZ5 = 2131296965;
	public static int resourceIdLowerZ6 = 2131297018;
	public static int resourceIdLowerZ7 = 2131297078;
	public static int resourceIdLowerZ8 = 2131297153;

	/**
	 * Shortened names the menu screens use for declared fields; each reads the same value.
	 */
	public static int resourceLowerA4 = resourceIdLowerA4;
	/**
	 * Each of these is a separate field that receives a copy of its source's value when the class
	 * initializes. Reassigning a source afterwards leaves its copy unchanged, and the reverse is
	 * also true. The copies stay below their sources because static initializers run in text
	 * order: a forward reference by simple name would not compile, and one by qualified name would
	 * read the default 0.
	 */
	public static int resourceLowerA5 = resourceIdLowerA5;
	public static int resourceLowerB5 = resourceIdLowerB5;
	public static int resourceLowerC2 = resourceIdLowerC2;
	public static int resourceLowerC5 = resourceIdLowerC5;
	public static int resourceLowerK = resourceIdLowerK;
	public static int resourceLowerO = resourceIdLowerO;
	public static int resourceLowerP = resourceIdLowerP;
	public static int resourceLowerR = resourceIdLowerR;
	public static int resourceLowerS = resourceIdLowerS;
	/**
	 * resourceLowerS2 reads 2131296572. The 17 copies here read 17 different sources, and no two
	 * sources share a value, so no two copies share one either.
	 */
	public static int resourceLowerS2 = resourceIdLowerS2;
	public static int resourceLowerS6 = resourceIdLowerS6;
	public static int resourceLowerT = resourceIdLowerT;
	/**
	 * resourceLowerT8 reads 2131297146, the largest value among these copies. resourceLowerK reads
	 * the smallest, 2131296344.
	 */
	public static int resourceLowerT8 = resourceIdLowerT8;
	public static int resourceLowerU = resourceIdLowerU;
	public static int resourceLowerW = resourceIdLowerW;
	public static int resourceLowerY = resourceIdLowerY;

	/**
	 * View ids by name, as generated in R.id.
	 */
	public static int aboutEdit = R.id.aboutEdit;
	/**
	 * Each field copies an R.id entry of the same name when the class initializes, so reading
	 * acceptButton gives the value of R.id.acceptButton until either one is reassigned. R is used
	 * without an import or qualifier, so it resolves in the package app.api. The block is sorted
	 * by name in character-code order, so capitals sort before lowercase letters, as
	 * prevPageButton sorts before previousPageButton.
	 */
	public static int acceptButton = R.id.acceptButton;
	public static int activeCheck = R.id.activeCheck;
	public static int againstText = R.id.againstText;
	public static int agreementCheckBox = R.id.agreementCheckBox;
	public static int animationImage = R.id.animationImage;
	public static int arenaButton = R.id.arenaButton;
	public static int arenaWonLostText = R.id.arenaWonLostText;
	public static int avatarFrame = R.id.avatarFrame;
	public static int avatarImage = R.id.avatarImage;
	public static int avatarSlot = R.id.avatarSlot;
	public static int avatarView = R.id.avatarView;
	public static int backButton = R.id.backButton;
	public static int backgroundImage = R.id.backgroundImage;
	public static int bankButton = R.id.bankButton;
	public static int bankRow = R.id.bankRow;
	public static int botCheck = R.id.botCheck;
	public static int botOnlyRow = R.id.botOnlyRow;
	public static int buttonAction = R.id.buttonAction;
	public static int buttonClose = R.id.buttonClose;
	public static int buttonControlPanel = R.id.buttonControlPanel;
	public static int buttonInfo = R.id.buttonInfo;
	/**
	 * buttonNextPage and buttonPrevPage read different R.id entries from nextPageButton,
	 * prevPageButton and previousPageButton further down; each name reads only its own entry.
	 */
	public static int buttonNextPage = R.id.buttonNextPage;
	public static int buttonPrevPage = R.id.buttonPrevPage;
	public static int buttonPreview = R.id.buttonPreview;
	public static int buttonSearch = R.id.buttonSearch;
	public static int buyButton = R.id.buyButton;
	public static int cancelButton = R.id.cancelButton;
	public static int centerPanel = R.id.centerPanel;
	public static int chatButton = R.id.chatButton;
	public static int chatRoot = R.id.chatRoot;
	/**
	 * activeCheck and checkActive read two different R.id entries, so they are separate ids
	 * despite their similar names.
	 */
	public static int checkActive = R.id.checkActive;
	public static int childWinsText = R.id.childWinsText;
	public static int closeBackground = R.id.closeBackground;
	/**
	 * closeButton, buttonClose, dialogCloseButton and inGameMessagesClose each read their own R.id
	 * entry.
	 */
	public static int closeButton = R.id.closeButton;
	public static int codeEntryBack = R.id.codeEntryBack;
	public static int codeEntryInput = R.id.codeEntryInput;
	public static int codeEntrySubmit = R.id.codeEntrySubmit;
	public static int coinPackagesList = R.id.coinPackagesList;
	public static int coinsText = R.id.coinsText;
	public static int content = R.id.content;
	public static int contentLayout = R.id.contentLayout;
	public static int createGameButton = R.id.createGameButton;
	public static int currentGamesButton = R.id.currentGamesButton;
	public static int currentGamesText = R.id.currentGamesText;
	public static int declineButton = R.id.declineButton;
	public static int defaultDialogButton = R.id.defaultDialogButton;
	public static int deleteInviteButton = R.id.deleteInviteButton;
	public static int dialogCloseButton = R.id.dialogCloseButton;
	public static int dialogDismissButton = R.id.dialogDismissButton;
	public static int dialogMapName = R.id.dialogMapName;
	public static int dialogMessage = R.id.dialogMessage;
	public static int dialogTitle = R.id.dialogTitle;
	public static int digestButton = R.id.digestButton;
	public static int editAboutButton = R.id.editAboutButton;
	public static int editButton = R.id.editButton;
	/**
	 * editSearch, searchField, buttonSearch and searchButton read four separate R.id entries.
	 */
	public static int editSearch = R.id.editSearch;
	public static int expandAboutButton = R.id.expandAboutButton;
	public static int extraAvatarFrame = R.id.extraAvatarFrame;
	public static int favoriteButton = R.id.favoriteButton;
	public static int finalRoundFrame = R.id.finalRoundFrame;
	public static int finalRoundNumber = R.id.finalRoundNumber;
	public static int finishedMarker = R.id.finishedMarker;
	public static int finishedRoundsText = R.id.finishedRoundsText;
	public static int firstFightText = R.id.firstFightText;
	public static int firstPlayerName = R.id.firstPlayerName;
	public static int firstPlayerScore = R.id.firstPlayerScore;
	/**
	 * The tinted icon fields follow the block's alphabetical order rather than their numeric
	 * sense, so firstTintedIcon and fourthTintedIcon sit here, and secondTintedIcon and
	 * thirdTintedIcon appear further down.
	 */
	public static int firstTintedIcon = R.id.firstTintedIcon;
	public static int fourthTintedIcon = R.id.fourthTintedIcon;
	public static int frozenIcon = R.id.frozenIcon;
	public static int frozenPlaceholder = R.id.frozenPlaceholder;
	public static int gameName = R.id.gameName;
	public static int gamesCount = R.id.gamesCount;
	/**
	 * gameList in the last block also reads R.id.gamesList, so the two fields start with equal
	 * values.
	 */
	public static int gamesList = R.id.gamesList;
	public static int globalChatButton = R.id.globalChatButton;
	public static int headerImage = R.id.headerImage;
	public static int image = R.id.image;
	public static int imageAvatar = R.id.imageAvatar;
	public static int imageMap = R.id.imageMap;
	public static int imageOnline = R.id.imageOnline;
	public static int inGameMessageContainer = R.id.inGameMessageContainer;
	public static int inGameMessageText = R.id.inGameMessageText;
	public static int inGameMessagesClose = R.id.inGameMessagesClose;
	public static int inGameTitle = R.id.inGameTitle;
	public static int invitationButtons = R.id.invitationButtons;
	public static int invitationStatus = R.id.invitationStatus;
	public static int lastOnlineText = R.id.lastOnlineText;
	public static int latestButton = R.id.latestButton;
	public static int leftAvatar = R.id.leftAvatar;
	public static int leftAvatarFrame = R.id.leftAvatarFrame;
	public static int leftAvatarImage = R.id.leftAvatarImage;
	public static int leftBar1 = R.id.leftBar1;
	public static int leftBar2 = R.id.leftBar2;
	public static int leftFlag = R.id.leftFlag;
	public static int leftHeaderText = R.id.leftHeaderText;
	public static int leftName = R.id.leftName;
	public static int leftNamePanel = R.id.leftNamePanel;
	public static int leftPanel = R.id.leftPanel;
	public static int leftPlayerAvatar = R.id.leftPlayerAvatar;
	public static int leftPlayerBackground = R.id.leftPlayerBackground;
	public static int leftPlayerName = R.id.leftPlayerName;
	public static int leftPlayerRank = R.id.leftPlayerRank;
	public static int leftPlayerStatus = R.id.leftPlayerStatus;
	public static int leftPoints = R.id.leftPoints;
	public static int leftRace = R.id.leftRace;
	public static int leftRaceIcon = R.id.leftRaceIcon;
	public static int leftSafetyTime = R.id.leftSafetyTime;
	public static int listClicker = R.id.listClicker;
	public static int listItems = R.id.listItems;
	public static int lockIcon = R.id.lockIcon;
	public static int loginLanguage = R.id.loginLanguage;
	public static int loginLogin = R.id.loginLogin;
	public static int loginLoginName = R.id.loginLoginName;
	public static int loginPassword = R.id.loginPassword;
	public static int loginRegister = R.id.loginRegister;
	public static int loginServiceTitle = R.id.loginServiceTitle;
	public static int loginText = R.id.loginText;
	public static int mapButton = R.id.mapButton;
	public static int mapForceText = R.id.mapForceText;
	public static int mapImage = R.id.mapImage;
	public static int mapInfoButton = R.id.mapInfoButton;
	public static int mapLabel = R.id.mapLabel;
	public static int mapListView = R.id.mapListView;
	public static int mapNameText = R.id.mapNameText;
	public static int mapPacksInfoButton = R.id.mapPacksInfoButton;
	public static int mapPacksList = R.id.mapPacksList;
	public static int mapPreviewOverlay = R.id.mapPreviewOverlay;
	public static int mapSizeText = R.id.mapSizeText;
	public static int menuAddTime = R.id.menuAddTime;
	public static int menuBlock = R.id.menuBlock;
	public static int menuButton = R.id.menuButton;
	public static int menuButtonsPanel = R.id.menuButtonsPanel;
	public static int menuChangeAvatar = R.id.menuChangeAvatar;
	public static int menuCopyLink = R.id.menuCopyLink;
	public static int menuDismiss = R.id.menuDismiss;
	public static int menuFavorite = R.id.menuFavorite;
	public static int menuFirstPlayerProfile = R.id.menuFirstPlayerProfile;
	public static int menuItems = R.id.menuItems;
	public static int menuPanel = R.id.menuPanel;
	public static int menuRemoveAvatar = R.id.menuRemoveAvatar;
	public static int menuReportAvatar = R.id.menuReportAvatar;
	public static int menuSafetyInfo = R.id.menuSafetyInfo;
	public static int menuSecondPlayerProfile = R.id.menuSecondPlayerProfile;
	public static int menuStats = R.id.menuStats;
	public static int menuStylerButton = R.id.menuStylerButton;
	public static int menuTitle = R.id.menuTitle;
	public static int menuToggle = R.id.menuToggle;
	public static int messageInput = R.id.messageInput;
	public static int messageList = R.id.messageList;
	public static int messageText = R.id.messageText;
	public static int messagesButton = R.id.messagesButton;
	public static int modeLabel = R.id.modeLabel;
	public static int moneyPerBaseText = R.id.moneyPerBaseText;
	public static int moneyStartText = R.id.moneyStartText;
	public static int nameInput = R.id.nameInput;
	public static int newsText = R.id.newsText;
	public static int nextPageButton = R.id.nextPageButton;
	public static int nicknameConfirm = R.id.nicknameConfirm;
	public static int nicknameInput = R.id.nicknameInput;
	public static int nicknameText = R.id.nicknameText;
	public static int nicknameTitle = R.id.nicknameTitle;
	public static int notBoughtMark = R.id.notBoughtMark;
	public static int offersList = R.id.offersList;
	public static int okButton = R.id.okButton;
	public static int onlinePlayersButton = R.id.onlinePlayersButton;
	public static int opponentAvatarButton = R.id.opponentAvatarButton;
	public static int opponentNameText = R.id.opponentNameText;
	public static int ownProfilePanel = R.id.ownProfilePanel;
	public static int packName = R.id.packName;
	public static int pageIndicator = R.id.pageIndicator;
	public static int pageInfoText = R.id.pageInfoText;
	public static int pagingControl = R.id.pagingControl;
	public static int passwordEdit = R.id.passwordEdit;
	public static int passwordRepeatEdit = R.id.passwordRepeatEdit;
	public static int playPauseButton = R.id.playPauseButton;
	public static int playerAvatar = R.id.playerAvatar;
	public static int playerButton = R.id.playerButton;
	public static int playerLabel = R.id.playerLabel;
	public static int playerOnlyHeader = R.id.playerOnlyHeader;
	public static int playerOnlyRow = R.id.playerOnlyRow;
	public static int pointsText = R.id.pointsText;
	/**
	 * popupList is the only field in this block whose name starts with popup. The popup entries
	 * used by the last block, such as R.id.popupMention and R.id.popupNewGame, have no field in
	 * this block and are reached only through those names.
	 */
	public static int popupList = R.id.popupList;
	public static int positionText = R.id.positionText;
	public static int prevPageButton = R.id.prevPageButton;
	public static int prevRoundButton = R.id.prevRoundButton;
	public static int previousPageButton = R.id.previousPageButton;
	public static int profileButton = R.id.profileButton;
	public static int profileEditorButton = R.id.profileEditorButton;
	public static int profileHeader = R.id.profileHeader;
	public static int profileScroll = R.id.profileScroll;
	public static int queenKillsText = R.id.queenKillsText;
	public static int quoteFooterText = R.id.quoteFooterText;
	public static int quoteText = R.id.quoteText;
	public static int randomWonLostText = R.id.randomWonLostText;
	public static int rankText = R.id.rankText;
	public static int rankedGamesText = R.id.rankedGamesText;
	public static int rankingButton = R.id.rankingButton;
	public static int rankingList = R.id.rankingList;
	public static int refreshBackPanel = R.id.refreshBackPanel;
	public static int refreshButton = R.id.refreshButton;
	public static int registerButton = R.id.registerButton;
	public static int registerTitle = R.id.registerTitle;
	public static int replayButton = R.id.replayButton;
	public static int replayLibraryButton = R.id.replayLibraryButton;
	public static int restartButton = R.id.restartButton;
	public static int resultComment = R.id.resultComment;
	public static int resultHeader = R.id.resultHeader;
	public static int resultIcon = R.id.resultIcon;
	public static int resultPlaceholder = R.id.resultPlaceholder;
	public static int resultText = R.id.resultText;
	public static int resultTitle = R.id.resultTitle;
	public static int retryButton = R.id.retryButton;
	/**
	 * The right-side fields match the left-side fields from leftAvatar to leftSafetyTime name for
	 * name, 19 on each side, and each reads its own R.id entry.
	 */
	public static int rightAvatar = R.id.rightAvatar;
	public static int rightAvatarFrame = R.id.rightAvatarFrame;
	public static int rightAvatarImage = R.id.rightAvatarImage;
	public static int rightBar1 = R.id.rightBar1;
	public static int rightBar2 = R.id.rightBar2;
	public static int rightFlag = R.id.rightFlag;
	public static int rightHeaderText = R.id.rightHeaderText;
	public static int rightName = R.id.rightName;
	public static int rightNamePanel = R.id.rightNamePanel;
	public static int rightPanel = R.id.rightPanel;
	public static int rightPlayerAvatar = R.id.rightPlayerAvatar;
	public static int rightPlayerBackground = R.id.rightPlayerBackground;
	public static int rightPlayerName = R.id.rightPlayerName;
	public static int rightPlayerRank = R.id.rightPlayerRank;
	public static int rightPlayerStatus = R.id.rightPlayerStatus;
	public static int rightPoints = R.id.rightPoints;
	public static int rightRace = R.id.rightRace;
	public static int rightRaceIcon = R.id.rightRaceIcon;
	public static int rightSafetyTime = R.id.rightSafetyTime;
	public static int roundCaption = R.id.roundCaption;
	public static int roundNumber = R.id.roundNumber;
	public static int roundsText = R.id.roundsText;
	public static int rowIcon = R.id.rowIcon;
	public static int rowLabel = R.id.rowLabel;
	public static int rowMarker = R.id.rowMarker;
	public static int rowText = R.id.rowText;
	public static int scoreText = R.id.scoreText;
	public static int searchButton = R.id.searchButton;
	public static int searchField = R.id.searchField;
	public static int secondPlayerName = R.id.secondPlayerName;
	public static int secondPlayerScore = R.id.secondPlayerScore;
	public static int secondTintedIcon = R.id.secondTintedIcon;
	public static int sendButton = R.id.sendButton;
	public static int separator1 = R.id.separator1;
	public static int separator2 = R.id.separator2;
	public static int settingsButton = R.id.settingsButton;
	public static int showMore = R.id.showMore;
	public static int sideSpinner = R.id.sideSpinner;
	public static int sideSpinnerButton = R.id.sideSpinnerButton;
	public static int skirmishButton = R.id.skirmishButton;
	public static int sortButton = R.id.sortButton;
	public static int speedButton = R.id.speedButton;
	public static int speedText = R.id.speedText;
	public static int stakeButton = R.id.stakeButton;
	public static int startButton = R.id.startButton;
	public static int startGameButton = R.id.startGameButton;
	public static int statsButton = R.id.statsButton;
	public static int statusBackground = R.id.statusBackground;
	public static int statusFrame = R.id.statusFrame;
	public static int statusIcon = R.id.statusIcon;
	public static int statusLabel = R.id.statusLabel;
	public static int statusText = R.id.statusText;
	public static int stepButton = R.id.stepButton;
	public static int subscriptionsInfoButton = R.id.subscriptionsInfoButton;
	public static int subscriptionsList = R.id.subscriptionsList;
	public static int textContainer = R.id.textContainer;
	public static int textMapHeader = R.id.textMapHeader;
	public static int textMapInfo = R.id.textMapInfo;
	public static int textMapName = R.id.textMapName;
	public static int textPage = R.id.textPage;
	public static int textPlayerName = R.id.textPlayerName;
	public static int textTitle = R.id.textTitle;
	public static int thirdTintedIcon = R.id.thirdTintedIcon;
	public static int timeLeftLabel = R.id.timeLeftLabel;
	public static int titleIcon = R.id.titleIcon;
	public static int titlePanel = R.id.titlePanel;
	public static int titleScreenButton = R.id.titleScreenButton;
	public static int titleText = R.id.titleText;
	public static int totalBattlesText = R.id.totalBattlesText;
	public static int totalBetsText = R.id.totalBetsText;
	public static int totalWonText = R.id.totalWonText;
	public static int tournamentRoomFooter = R.id.tournamentRoomFooter;
	public static int tournamentRoomList = R.id.tournamentRoomList;
	public static int tournamentRoomName = R.id.tournamentRoomName;
	public static int tournamentRoomNote = R.id.tournamentRoomNote;
	public static int tournamentRoomSummary = R.id.tournamentRoomSummary;
	public static int tournamentsButton = R.id.tournamentsButton;
	public static int turnIcon = R.id.turnIcon;
	public static int turnMarker = R.id.turnMarker;
	public static int tutorialButton = R.id.tutorialButton;
	public static int typeSpinner = R.id.typeSpinner;
	public static int typeSpinnerButton = R.id.typeSpinnerButton;
	public static int usersButton = R.id.usersButton;
	public static int usersDialogText = R.id.usersDialogText;
	public static int verifiedIcon = R.id.verifiedIcon;
	public static int victoriesText = R.id.victoriesText;
	public static int vipLabel = R.id.vipLabel;
	public static int waitingIndicator = R.id.waitingIndicator;
	public static int warReportButton = R.id.warReportButton;
	public static int wikiButton = R.id.wikiButton;
	public static int winPercentText = R.id.winPercentText;
	public static int winnerText = R.id.winnerText;
	public static int wonLostText = R.id.wonLostText;

	/**
	 * Names that stand for a view or menu item that has another name. CurrentGamesScreen and
	 * GameListScreen handle the items of the same game menus under different names; GameListScreen
	 * reads the list of the game list layout it shares with CurrentGamesScreen; the ranking and
	 * profile screens hide player popup entries that need the chat message and listener those popups
	 * lack (mention, copy text, delete) or that do not apply to the player shown.
	 */
	public static int gameList = R.id.gamesList;
	/**
	 * These fields read R.id directly, not the fields above, so reassigning menuCopyLink, for
	 * example, does not change menuCopyReplay. menuChallenge and popupOtherPlayerOption both read
	 * R.id.popupNewGame, so they hold one value and a comparison against either matches the same
	 * item.
	 */
	public static int menuChallenge = R.id.popupNewGame;
	/**
	 * Starts equal to menuCopyLink, since both read R.id.menuCopyLink.
	 */
	public static int menuCopyReplay = R.id.menuCopyLink;
	/**
	 * Starts equal to menuFirstPlayerProfile, since both read R.id.menuFirstPlayerProfile.
	 */
	public static int menuFirstProfile = R.id.menuFirstPlayerProfile;
	/**
	 * Starts equal to menuFavorite, since both read R.id.menuFavorite.
	 */
	public static int menuGameAction = R.id.menuFavorite;
	/**
	 * Starts equal to menuStats, since both read R.id.menuStats.
	 */
	public static int menuGameStats = R.id.menuStats;
	/**
	 * menuMessage and popupHiddenOptionFirst both read R.id.popupMention and hold the same value.
	 */
	public static int menuMessage = R.id.popupMention;
	/**
	 * Starts equal to menuAddTime, since both read R.id.menuAddTime.
	 */
	public static int menuOwnGamePrimary = R.id.menuAddTime;
	/**
	 * Starts equal to menuDismiss, since both read R.id.menuDismiss.
	 */
	public static int menuOwnGameSecondary = R.id.menuDismiss;
	/**
	 * R.id.popupProfile is read only here, so menuProfile is the one name for that entry.
	 */
	public static int menuProfile = R.id.popupProfile;
	/**
	 * Starts equal to menuSecondPlayerProfile, since both read R.id.menuSecondPlayerProfile.
	 */
	public static int menuSecondProfile = R.id.menuSecondPlayerProfile;
	public static int popupHiddenOptionFirst = R.id.popupMention;
	/**
	 * R.id.popupCopyText is read only here, as R.id.popupDelete is read only by
	 * popupHiddenOptionThird.
	 */
	public static int popupHiddenOptionSecond = R.id.popupCopyText;
	public static int popupHiddenOptionThird = R.id.popupDelete;
	public static int popupOtherPlayerOption = R.id.popupNewGame;
	/**
	 * R.id.popupBank and R.id.popupSettings are each read by one field only, this one and
	 * popupOwnOptionSecond.
	 */
	public static int popupOwnOptionFirst = R.id.popupBank;
	public static int popupOwnOptionSecond = R.id.popupSettings;
}
