/*
 * Holds fixed int values for the app.ui.res package in two forms: int fields that give positions,
 * and int arrays whose entries those positions select. Nothing in the class links a position field
 * to an array, so a field has meaning only when the caller pairs it with the right array; reading
 * arr[field] then yields the entry stored there. The int fields are compile-time constants, so
 * Java copies their values into every class that reads them, and a change here reaches those
 * classes only when they are recompiled. The arrays are built once, when the class is initialised,
 * and the class has no methods.
 */
package app.ui.res;

// Styleable attribute indices and the attribute id arrays they index into.
public final class AttrRes {
    /**
     * Position values run from 0 to 61 and repeat freely, because each counts from 0 within
     * whichever array it is paired with; 0, for example, is held by attrValue006, attrValue009 and
     * attrValue019. A value is usable only if it is below the length of its array, otherwise the
     * read throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrValue001 = 1;
    public static final int attrValue002 = 13;
    public static final int attrValue003 = 7;
    /**
     * Any value above 40, such as 49 here, fits only styleableAttrs027, the one array with more
     * than 41 entries; the next longest, styleableAttrs005, ends at position 40.
     */
    public static final int attrValue004 = 49;
    public static final int attrValue005 = 2;
    public static final int attrValue006 = 0;
    public static final int attrValue007 = 14;
    public static final int attrValue008 = 8;
    public static final int attrValue009 = 0;
    public static final int attrValue010 = 50;
    public static final int attrValue011 = 3;
    public static final int attrValue012 = 1;
    public static final int attrValue013 = 15;
    public static final int attrValue014 = 9;
    public static final int attrValue015 = 51;
    public static final int attrValue016 = 4;
    public static final int attrValue017 = 2;
    public static final int attrValue018 = 16;
    public static final int attrValue019 = 0;
    public static final int attrValue020 = 54;
    public static final int attrValue021 = 5;
    public static final int attrValue022 = 3;
    public static final int attrValue023 = 19;
    public static final int attrValue024 = 0;
    public static final int attrValue025 = 1;
    public static final int attrValue026 = 55;
    public static final int attrValue027 = 6;
    public static final int attrValue028 = 4;
    public static final int attrValue029 = 20;
    public static final int attrValue030 = 1;
    public static final int attrValue031 = 2;
    public static final int attrValue032 = 56;
    public static final int attrValue033 = 7;
    public static final int attrValue034 = 5;
    public static final int attrValue035 = 2;
    public static final int attrValue036 = 3;
    public static final int attrValue037 = 57;
    public static final int attrValue038 = 8;
    public static final int attrValue039 = 6;
    public static final int attrValue040 = 1;
    public static final int attrValue041 = 3;
    public static final int attrValue042 = 4;
    public static final int attrValue043 = 58;
    public static final int attrValue044 = 9;
    public static final int attrValue045 = 2;
    public static final int attrValue046 = 4;
    public static final int attrValue047 = 5;
    public static final int attrValue048 = 59;
    public static final int attrValue049 = 10;
    public static final int attrValue050 = 0;
    public static final int attrValue051 = 3;
    public static final int attrValue052 = 5;
    public static final int attrValue053 = 6;
    public static final int attrValue054 = 60;
    public static final int attrValue055 = 11;
    public static final int attrValue056 = 1;
    public static final int attrValue057 = 4;
    public static final int attrValue058 = 6;
    public static final int attrValue059 = 7;
    /**
     * 61 is the largest position in the class and addresses the last slot of styleableAttrs027,
     * which has 62 entries (positions 0 to 61); shortening that array would put this value out of
     * range.
     */
    public static final int attrValue060 = 61;
    public static final int attrValue061 = 5;
    public static final int attrValue062 = 7;
    public static final int attrValue063 = 8;
    public static final int attrValue064 = 0;
    public static final int attrValue065 = 0;
    public static final int attrValue066 = 6;
    public static final int attrValue067 = 9;
    public static final int attrValue068 = 0;
    public static final int attrValue069 = 1;
    public static final int attrValue070 = 1;
    public static final int attrValue071 = 7;
    public static final int attrValue072 = 0;
    public static final int attrValue073 = 10;
    public static final int attrValue074 = 1;
    public static final int attrValue075 = 2;
    public static final int attrValue076 = 2;
    public static final int attrValue077 = 8;
    public static final int attrValue078 = 1;
    public static final int attrValue079 = 11;
    public static final int attrValue080 = 2;
    public static final int attrValue081 = 3;
    public static final int attrValue082 = 3;
    public static final int attrValue083 = 2;
    public static final int attrValue084 = 12;
    public static final int attrValue085 = 4;
    public static final int attrValue086 = 4;
    public static final int attrValue087 = 0;
    public static final int attrValue088 = 3;
    public static final int attrValue089 = 13;
    public static final int attrValue090 = 5;
    public static final int attrValue091 = 5;
    public static final int attrValue092 = 1;
    public static final int attrValue093 = 4;
    public static final int attrValue094 = 14;
    public static final int attrValue095 = 6;
    public static final int attrValue096 = 6;
    public static final int attrValue097 = 2;
    public static final int attrValue098 = 5;
    public static final int attrValue099 = 15;
    public static final int attrValue100 = 7;
    public static final int attrValue101 = 7;
    public static final int attrValue102 = 3;
    public static final int attrValue103 = 6;
    public static final int attrValue104 = 16;
    public static final int attrValue105 = 8;
    public static final int attrValue106 = 8;
    public static final int attrValue107 = 4;
    public static final int attrValue108 = 7;
    public static final int attrValue109 = 17;
    public static final int attrValue110 = 9;
    public static final int attrValue111 = 9;
    public static final int attrValue112 = 5;
    public static final int attrValue113 = 8;
    public static final int attrValue114 = 18;
    public static final int attrValue115 = 10;
    public static final int attrValue116 = 10;
    public static final int attrValue117 = 6;
    public static final int attrValue118 = 9;
    public static final int attrValue119 = 19;
    public static final int attrValue120 = 11;
    public static final int attrValue121 = 11;
    public static final int attrValue122 = 7;
    public static final int attrValue123 = 10;
    public static final int attrValue124 = 20;
    public static final int attrValue125 = 12;
    public static final int attrValue126 = 12;
    public static final int attrValue127 = 8;
    public static final int attrValue128 = 11;
    public static final int attrValue129 = 21;
    public static final int attrValue130 = 13;
    public static final int attrValue131 = 15;
    public static final int attrValue132 = 9;
    public static final int attrValue133 = 12;
    public static final int attrValue134 = 22;
    public static final int attrValue135 = 14;
    public static final int attrValue136 = 16;
    public static final int attrValue137 = 13;
    public static final int attrValue138 = 23;
    public static final int attrValue139 = 0;
    public static final int attrValue140 = 15;
    public static final int attrValue141 = 0;
    public static final int attrValue142 = 14;
    public static final int attrValue143 = 24;
    public static final int attrValue144 = 1;
    public static final int attrValue145 = 16;
    public static final int attrValue146 = 0;
    public static final int attrValue147 = 1;
    public static final int attrValue148 = 15;
    public static final int attrValue149 = 25;
    public static final int attrValue150 = 17;
    public static final int attrValue151 = 16;
    public static final int attrValue152 = 26;
    public static final int attrValue153 = 0;
    public static final int attrValue154 = 18;
    public static final int attrValue155 = 0;
    public static final int attrValue156 = 0;
    public static final int attrValue157 = 17;
    public static final int attrValue158 = 27;
    public static final int attrValue159 = 1;
    public static final int attrValue160 = 19;
    public static final int attrValue161 = 1;
    public static final int attrValue162 = 1;
    public static final int attrValue163 = 18;
    public static final int attrValue164 = 28;
    public static final int attrValue165 = 2;
    public static final int attrValue166 = 20;
    public static final int attrValue167 = 19;
    public static final int attrValue168 = 29;
    public static final int attrValue169 = 3;
    public static final int attrValue170 = 21;
    public static final int attrValue171 = 0;
    public static final int attrValue172 = 0;
    public static final int attrValue173 = 20;
    public static final int attrValue174 = 30;
    public static final int attrValue175 = 4;
    public static final int attrValue176 = 22;
    public static final int attrValue177 = 1;
    public static final int attrValue178 = 1;
    public static final int attrValue179 = 21;
    public static final int attrValue180 = 31;
    public static final int attrValue181 = 5;
    public static final int attrValue182 = 23;
    public static final int attrValue183 = 2;
    public static final int attrValue184 = 22;
    public static final int attrValue185 = 32;
    public static final int attrValue186 = 6;
    public static final int attrValue187 = 24;
    public static final int attrValue188 = 0;
    public static final int attrValue189 = 23;
    public static final int attrValue190 = 33;
    public static final int attrValue191 = 25;
    public static final int attrValue192 = 0;
    public static final int attrValue193 = 1;
    public static final int attrValue194 = 24;
    public static final int attrValue195 = 34;
    public static final int attrValue196 = 0;
    public static final int attrValue197 = 26;
    public static final int attrValue198 = 35;
    public static final int attrValue199 = 1;
    public static final int attrValue200 = 27;
    public static final int attrValue201 = 0;
    public static final int attrValue202 = 0;
    public static final int attrValue203 = 0;
    public static final int attrValue204 = 36;
    public static final int attrValue205 = 2;
    public static final int attrValue206 = 28;
    public static final int attrValue207 = 1;
    public static final int attrValue208 = 1;
    public static final int attrValue209 = 1;
    public static final int attrValue210 = 37;
    public static final int attrValue211 = 3;
    public static final int attrValue212 = 29;
    public static final int attrValue213 = 2;
    public static final int attrValue214 = 2;
    public static final int attrValue215 = 2;
    public static final int attrValue216 = 38;
    public static final int attrValue217 = 4;
    public static final int attrValue218 = 30;
    public static final int attrValue219 = 3;
    public static final int attrValue220 = 3;
    public static final int attrValue221 = 39;
    public static final int attrValue222 = 5;
    public static final int attrValue223 = 31;
    public static final int attrValue224 = 4;
    public static final int attrValue225 = 0;
    public static final int attrValue226 = 4;
    public static final int attrValue227 = 40;
    public static final int attrValue228 = 6;
    public static final int attrValue229 = 32;
    public static final int attrValue230 = 5;
    public static final int attrValue231 = 5;
    public static final int attrValue232 = 41;
    public static final int attrValue233 = 7;
    public static final int attrValue234 = 33;
    public static final int attrValue235 = 6;
    public static final int attrValue236 = 0;
    public static final int attrValue237 = 6;
    public static final int attrValue238 = 42;
    public static final int attrValue239 = 8;
    public static final int attrValue240 = 34;
    public static final int attrValue241 = 7;
    public static final int attrValue242 = 1;
    public static final int attrValue243 = 7;
    public static final int attrValue244 = 43;
    public static final int attrValue245 = 9;
    public static final int attrValue246 = 35;
    public static final int attrValue247 = 8;
    public static final int attrValue248 = 2;
    public static final int attrValue249 = 8;
    public static final int attrValue250 = 44;
    public static final int attrValue251 = 10;
    public static final int attrValue252 = 36;
    public static final int attrValue253 = 9;
    public static final int attrValue254 = 3;
    public static final int attrValue255 = 9;
    public static final int attrValue256 = 45;
    public static final int attrValue257 = 11;
    public static final int attrValue258 = 38;
    public static final int attrValue259 = 10;
    public static final int attrValue260 = 4;
    public static final int attrValue261 = 10;
    public static final int attrValue262 = 46;
    public static final int attrValue263 = 39;
    public static final int attrValue264 = 11;
    public static final int attrValue265 = 5;
    public static final int attrValue266 = 12;
    public static final int attrValue267 = 47;
    /**
     * 48 here, like the 41 to 47 held by attrValue232 through attrValue267, is above 40 and so can
     * only index styleableAttrs027.
     */
    public static final int attrValue268 = 0;
    public static final int attrValue269 = 40;
    public static final int attrValue270 = 12;
    public static final int attrValue271 = 6;
    public static final int attrValue272 = 14;
    public static final int attrValue273 = 48;
    /**
     * Every array below lists its entries in strictly ascending order, and positions count from 0
     * in that order. Inserting or removing an entry shifts every later entry by one, so each
     * position field that pointed past that spot would read a different value with no compile
     * error. Here position 0 reads 2130969104 and position 1 reads 2130969105, and any position of
     * 2 or more is out of range.
     */
    public static final int[] styleableAttrs001 = {2130969104, 2130969105};
    public static final int[] styleableAttrs002 = {2130968635, 2130968645, 2130968647, 2130968992, 2130969151, 2130969220
        , 2130969492};
    public static final int[] styleableAttrs003 = {2130968643, 2130968896, 2130969011, 2130969014, 2130969016
        , 2130969017, 2130969020, 2130969032, 2130969033, 2130969034, 2130969039, 2130969175};
    /**
     * The same entry can sit at different positions in different arrays: 2130969297 is at position
     * 11 here, at 36 in styleableAttrs005 and at 0 in styleableAttrs018, so a position field is
     * correct only for the one array it was counted in.
     */
    public static final int[] styleableAttrs004 = {16843840, 2130968643, 2130968654, 2130968655, 2130968656
        , 2130968657, 2130968658, 2130968660, 2130968661, 2130968662, 2130968973, 2130969297
        , 2130969300};
    /**
     * 41 entries, positions 0 to 40, continued across several source lines; the line breaks do not
     * affect positions. The six smaller values come first, so 2130968707 is at position 6 and the
     * last entry, 2130969434, is at 40.
     */
    public static final int[] styleableAttrs005 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237
        , 2130968707, 2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714
        , 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722
        , 2130968727, 2130968728, 2130968729, 2130968731, 2130968739, 2130968740, 2130968741
        , 2130968742, 2130968743, 2130968744, 2130968745, 2130968907, 2130968983, 2130968995
        , 2130968999, 2130969282, 2130969297, 2130969300, 2130969324, 2130969430, 2130969434};
    public static final int[] styleableAttrs006 = {2130968706, 2130968723, 2130968724, 2130968725, 2130969296
        , 2130969330, 2130969331};
    public static final int[] styleableAttrs007 = {2130968652, 2130968653};
    /**
     * 17 entries on one line, positions 0 to 16; 2130968643 and 2130968644 sit at 1 and 2 here, at
     * 6 and 7 in styleableAttrs013 and at 4 and 5 in styleableAttrs023.
     */
    public static final int[] styleableAttrs008 = {16842766, 2130968643, 2130968644, 2130968663, 2130968896, 2130968907, 2130968931, 2130968932, 2130968983, 2130968993, 2130969153, 2130969266, 2130969282, 2130969297, 2130969300, 2130969324, 2130969489};
    /**
     * A single entry, so 0 is the only valid position; it holds the same value as position 0 of
     * styleableAttrs007.
     */
    public static final int[] styleableAttrs009 = {2130968652};
    public static final int[] styleableAttrs010 = {2130969028, 2130969110};
    public static final int[] styleableAttrs011 = {16843017, 16843264, 2130968970};
    public static final int[] styleableAttrs012 = {16843296};
    public static final int[] styleableAttrs013 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968643, 2130968644, 2130968802, 2130968896, 2130968994, 2130968996, 2130968997, 2130968998, 2130969000, 2130969001, 2130969282, 2130969297, 2130969300, 2130969359, 2130969360};
    public static final int[] styleableAttrs014 = {16843277, 2130968858, 2130968859, 2130968860, 2130968861, 2130969272, 2130969512, 2130969513, 2130969514};
    /**
     * Shares 16843191 through 16843194 with styleableAttrs013, but at positions 0 to 3 here
     * against 1 to 4 there, because that array begins with 16842964.
     */
    public static final int[] styleableAttrs015 = {16843191, 16843192, 16843193, 16843194, 2130969012, 2130969021, 2130969022, 2130969029, 2130969030, 2130969034};
    public static final int[] styleableAttrs016 = {2130968693, 2130969490};
    /**
     * Holds the same two entries in the same order as styleableAttrs016, so one position reads the
     * same value from either; they are still two separate array objects, so comparing them with ==
     * gives false.
     */
    public static final int[] styleableAttrs017 = {2130968693, 2130969490};
    public static final int[] styleableAttrs018 = {2130969297, 2130969300};
    public static final int[] styleableAttrs019 = {16844159, 2130969109};
    /**
     * Repeats styleableAttrs019 with 16842804 added in front, which moves each shared entry one
     * position later: 2130969109 is at position 1 in styleableAttrs019 and at 2 here.
     */
    public static final int[] styleableAttrs020 = {16842804, 16844159, 2130969109};
    public static final int[] styleableAttrs021 = {2130968659};
    public static final int[] styleableAttrs022 = {2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807};
    /**
     * Eight entries, positions 0 to 7; 16843039 at position 0 here is at position 3 in
     * styleableAttrs005.
     */
    public static final int[] styleableAttrs023 = {16843039, 2130968608, 2130968620, 2130968640, 2130968643, 2130968644, 2130968896, 2130969149};
    /**
     * 25 entries covering 2130969375 to 2130969400 with 2130969397 left out, so an entry's
     * position equals its distance from 2130969375 only up to position 21 (2130969396); from there
     * on the position is one less than that distance, e.g. 2130969398 is at 22.
     */
    public static final int[] styleableAttrs024 = {2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969398, 2130969399, 2130969400};
    /**
     * 16 entries, positions 0 to 15; the twelve smaller values take positions 0 to 11, so
     * 2130968960 is at 12 and 2130969433 at 15.
     */
    public static final int[] styleableAttrs025 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968960, 2130968968, 2130969405, 2130969433};
    public static final int[] styleableAttrs026 = {2130969431};
    /**
     * The longest array, 62 entries with positions 0 to 61, and the only one that every position
     * field value fits. Its first entry, 16842766, is also the first entry of styleableAttrs008,
     * and 2130969297 and 2130969300 sit at 52 and 53 here.
     */
    public static final int[] styleableAttrs027 = {16842766, 16842906, 16843088, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968979, 2130968980, 2130968981, 2130968982, 2130968986, 2130968987, 2130968988, 2130968989, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969254, 2130969255, 2130969256, 2130969262, 2130969263, 2130969264, 2130969297, 2130969300, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969367, 2130969368, 2130969369};
    /**
     * Three entries, positions 0 to 2; 16842804 at position 0 is also the first entry of
     * styleableAttrs005 and styleableAttrs020.
     */
    public static final int[] styleableAttrs028 = {16842804, 2130968905, 2130968906};
}
