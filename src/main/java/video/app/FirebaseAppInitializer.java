/*
 * Chooses and creates the FirebaseApp for the running package, using strings that the class holds
 * in encoded form. A static initializer unpacks two packed segments into a 124-slot table once per
 * class load. decrypt then decodes single entries on demand and caches each result, so a repeated
 * lookup of the same entry is just an array read. initializeApp first compares the package name
 * with six decoded names; if none matches, it picks a configuration by the appIndex argument
 * through a switch. Each branch passes the context, four decoded entries and the index as text to
 * FB.initializeAppX, and the result is kept in an instance field that later calls return. The
 * static AppFlags.fallThrough flag decides whether one branch runs or every following branch runs
 * in turn.
 */
package video.app;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Each instance keeps its own app field, so two instances built over the same context each run the
 * selection once; the string tables are static and shared by all instances.
 */
public class FirebaseAppInitializer {
    /**
     * Holds the still-encoded entries, filled once by the static initializer in chunk order.
     * decrypt reaches slot n through a key index whose low bits, XOR-ed with 0x2D2E, give n.
     */
    private static final String[] _encrypted;
    /**
     * Parallel to _encrypted and of the same length. A slot stays null until decrypt first decodes
     * the matching entry, then holds the interned result for the rest of the process.
     */
    private static final String[] _cache;
    /**
     * Non-null once initializeApp has stored a result; both selection stages test it for null
     * first, so a stored app is returned as is on later calls whatever index they pass.
     */
    FirebaseApp firebaseApp;
    /**
     * Supplies the package name compared in the first stage and is handed unchanged to every
     * FB.initializeAppX call.
     */
    private Context context;

    // Unpacks the encrypted string table: two packed segments, each a sequence of
    // length-prefixed chunks XOR-ed with a 7-byte rolling key.
    static {
        // Fixed at 124 slots, so the two segments together must hold at most 124 chunks, or the
        // count++ store throws ArrayIndexOutOfBoundsException; slots past the last chunk stay
        // null.
        String[] strings = new String[124];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // The char literal is widened to the int 39, the length of the first chunk; no length
        // character comes before the first chunk in the packed text, so it has to be held here.
        int chunkLength = '\'';
        int start = 0;
        // Lets the loop reload exactly once: after the first segment runs out it switches to the
        // second, and after the second runs out it breaks.
        boolean secondPart = false;
        while (true) {
            // substring takes the current chunk and toCharArray gives a fresh array to change in
            // place; the chunk must lie wholly inside packed, or substring throws.
            char[] chars = packed.substring(start, start + chunkLength).toCharArray();
            // pos restarts at zero for every chunk, so each chunk's first character is always
            // XOR-ed with the first key value, whatever chunk came before.
            int pos = 0;
            // A do-while touches chars[0] before it tests the length, so every chunk must hold at
            // least one character.
            do {
                int key;
                // The position modulo 7 picks one of seven key values in turn; for example pos 8
                // gives 8 % 7 = 1 and so the value 30, and pos 13 gives 6 and falls to the default
                // value 102.
                switch (pos % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 8;
                        break;
                    case 5:
                        key = 113;
                        break;
                    default:
                        key = 102;
                        break;
                }
                // char ^ int yields an int, so the cast back to char is needed. XOR with the same
                // value twice restores the input, so one routine both packs and unpacks.
                chars[pos] = (char) (key ^ chars[pos]);
                pos++;
            } while (pos < chars.length);
            // Slots are filled strictly in chunk order across both segments, so an entry's slot
            // number is its chunk position; intern makes equal strings share one instance.
            strings[count++] = new String(chars).intern();
            // The character right after a chunk holds the length of the next chunk. For example,
            // with start 0 and length 39, next is 39, the next length is read from charAt(39) and
            // that chunk starts at 40.
            int next = start + chunkLength;
            // Only when next is past the end of packed has the current segment been used up.
            if (next < length) {
                chunkLength = packed.charAt(next);
                start = next + 1;
            } else if (!secondPart) {
                packed = "";
                length = packed.length();
                // The char literal widens to 37, the length of the first chunk of the second
                // segment.
                chunkLength = '%';
                start = 0;
                secondPart = true;
            } else {
                // Reached at the end of the second segment, which ends the unpacking; the table is
                // published only after this point.
                break;
            }
        }
        // Assigned after the loop so that both static finals are set exactly once, as the language
        // requires.
        _encrypted = strings;
        // Sized like _encrypted so that any index valid for one is valid for the other.
        _cache = new String[124];
    }

    /**
     * Only stores the context; no string is decoded and no app is created until initializeApp is
     * called.
     */
    public FirebaseAppInitializer(Context context) {
        this.context = context;
    }

    /**
     * Returns the field at once if it is already set. Otherwise it matches on package name and
     * then, if still unset, on appIndex. appIndex serves both as the switch selector and, through
     * String.valueOf, as the last argument of every FB.initializeAppX call.
     */
    public FirebaseApp initializeApp(int appIndex) {
        // The flag is read once into a local, so a change to AppFlags.fallThrough during this call
        // doesn't change which branches run.
        boolean fallThrough = AppFlags.fallThrough;
        // The label lets a match leave all six package checks at once; a plain break could not,
        // because the checks are separate if statements rather than a switch.
        packageCheck:
        if (firebaseApp == null) {
            // The comparison ignores case, and the decoded name is cached after its first use; a
            // matching name selects this block's four configuration entries.
            if (context.getPackageName().equalsIgnoreCase(decrypt(11567, -27409))) {
                // Logs a decoded prefix followed by the actual package name; this block uses its
                // own prefix entry, while the other five blocks share one.
                AppUtils.logDebug(decrypt(11569, -31878) + context.getPackageName());
                // Each call takes the context, four decoded entries, an empty literal and appIndex
                // as text; for example appIndex 7 becomes the string "7".
                firebaseApp = FB.initializeAppX(
                        context,
                        decrypt(11634, -7986),
                        decrypt(11549, 19089),
                        decrypt(11523, -1432),
                        "",
                        decrypt(11636, -22945),
                        String.valueOf(appIndex)
                );
                // With the flag clear, the first matching name wins and no later name is checked;
                // with it set, a later matching check would overwrite firebaseApp.
                if (!fallThrough) {
                    break packageCheck;
                }
            }

            // Reached after a match above only when the flag is set, or when nothing above
            // matched; the same pattern repeats for the remaining names.
            if (context.getPackageName().equalsIgnoreCase(decrypt(11538, 32730))) {
                // The prefix entry decoded here is decoded only once, since decrypt caches it; the
                // blocks below reuse the cached string.
                AppUtils.logDebug(decrypt(11598, 25305) + context.getPackageName());
                firebaseApp = FB.initializeAppX(
                        context,
                        decrypt(11638, -3488),
                        decrypt(11607, 20452),
                        decrypt(11623, 6668),
                        "",
                        decrypt(11524, 12146),
                        String.valueOf(appIndex)
                );
                if (!fallThrough) {
                    break packageCheck;
                }
            }

            if (context.getPackageName().equalsIgnoreCase(decrypt(11548, 31464))) {
                AppUtils.logDebug(decrypt(11598, 25305) + context.getPackageName());
                firebaseApp = FB.initializeAppX(
                        context,
                        decrypt(11625, 23933),
                        decrypt(11586, -25541),
                        decrypt(11616, 24286),
                        "",
                        decrypt(11645, -14526),
                        String.valueOf(appIndex)
                );
                if (!fallThrough) {
                    break packageCheck;
                }
            }

            if (context.getPackageName().equalsIgnoreCase(decrypt(11628, 32222))) {
                AppUtils.logDebug(decrypt(11598, 25305) + context.getPackageName());
                firebaseApp = FB.initializeAppX(
                        context,
                        decrypt(11553, 11941),
                        decrypt(11555, 23245),
                        decrypt(11563, -29218),
                        "",
                        decrypt(11624, 23601),
                        String.valueOf(appIndex)
                );
                if (!fallThrough) {
                    break packageCheck;
                }
            }

            if (context.getPackageName().equalsIgnoreCase(decrypt(11520, -12963))) {
                AppUtils.logDebug(decrypt(11598, 25305) + context.getPackageName());
                firebaseApp = FB.initializeAppX(
                        context,
                        decrypt(11592, -11478),
                        decrypt(11534, -24358),
                        decrypt(11529, 14570),
                        "",
                        decrypt(11591, 16323),
                        String.valueOf(appIndex)
                );
                if (!fallThrough) {
                    break packageCheck;
                }
            }

            // As the last check it needs no break: control leaves the labeled block after it in
            // every case.
            if (context.getPackageName().equalsIgnoreCase(decrypt(11572, 32745))) {
                AppUtils.logDebug(decrypt(11598, 25305) + context.getPackageName());
                firebaseApp = FB.initializeAppX(
                        context,
                        decrypt(11560, 5467),
                        decrypt(11581, -31932),
                        decrypt(11620, 11018),
                        "",
                        decrypt(11621, 14830),
                        String.valueOf(appIndex)
                );
            }
        }

        // Reached when no package name matched, or when one did but the stored result is still
        // null; either way the index decides the configuration.
        if (firebaseApp == null) {
            // Cases fall through to the following initializations while the flag is set.
            switch (appIndex) {
                // Control enters at the matching label, but with the flag set it keeps running
                // every following branch in textual order, so the last branch executed decides the
                // stored app.
                case 0:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11629, 30497),
                            decrypt(11539, 30461),
                            decrypt(11593, 10808),
                            "",
                            decrypt(11590, 31006),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // Placed second, so unlisted values such as 1, 7 or 50 start here. With the flag
                // clear they get only this configuration; with it set they go on into case 2 and
                // onward, while an index of 0 also passes through here.
                default:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11554, -28398),
                            decrypt(11619, 13974),
                            decrypt(11609, 16325),
                            "",
                            decrypt(11574, -8731),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 2:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11570, 505),
                            decrypt(11575, 19849),
                            decrypt(11604, 4362),
                            "",
                            decrypt(11558, -32280),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 3:
                    // Sets the shared static flag before the app is created. This method sets it
                    // only to true and never clears it, so once set it stays set across later
                    // calls.
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11559, -16338),
                            decrypt(11618, 19584),
                            decrypt(11525, 2586),
                            "",
                            decrypt(11640, -5648),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 4:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11646, -10184),
                            decrypt(11605, -10509),
                            decrypt(11612, -11900),
                            "",
                            decrypt(11561, -14007),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 5:
                    // Like case 3, this branch raises the shared flag; with the flag set an entry
                    // at an earlier case, such as 4, also raises it when control passes here.
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11647, -30203),
                            decrypt(11627, -27309),
                            decrypt(11530, -9735),
                            "",
                            decrypt(11544, -17466),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 6:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11521, 7583),
                            decrypt(11571, -2629),
                            decrypt(11626, -27847),
                            "",
                            decrypt(11579, 26610),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // Index 61 has its own configuration, while 62 and the tens group below share one
                // branch.
                case 61:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11566, -26021),
                            decrypt(11622, -25967),
                            decrypt(11611, -1723),
                            "",
                            decrypt(11635, 24720),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // Five indexes share one configuration; for example 82 and 112 both land here and
                // run the same call.
                case 62:
                case 82:
                case 92:
                case 102:
                case 112:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11610, -8891),
                            decrypt(11533, -10398),
                            decrypt(11537, -32418),
                            "",
                            decrypt(11556, 7737),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 63:
                    // This branch also raises PrefsHelper.enabled, so index 63 leaves it true even
                    // with the flag clear.
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11535, 944),
                            decrypt(11531, 8803),
                            decrypt(11589, 10212),
                            "",
                            decrypt(11541, -12169),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // The cases are not in numeric order; for example 81 follows 63, and with the flag
                // set the run goes in textual order, not by value.
                case 81:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11639, -19623),
                            decrypt(11540, -3478),
                            decrypt(11580, -13637),
                            "",
                            decrypt(11597, -31597),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 83:
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11587, 16646),
                            decrypt(11643, -9557),
                            decrypt(11594, -1319),
                            "",
                            decrypt(11564, 18033),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // Index 86 raises the shared flag too, after 83 above has already done so when
                // control falls through.
                case 86:
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11595, -27117),
                            decrypt(11630, 1425),
                            decrypt(11633, 9585),
                            "",
                            decrypt(11585, -29667),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 91:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11573, -31536),
                            decrypt(11550, 10197),
                            decrypt(11568, -19728),
                            "",
                            decrypt(11615, 20885),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 93:
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11545, 16244),
                            decrypt(11565, -9615),
                            decrypt(11642, 24948),
                            "",
                            decrypt(11576, 22621),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 101:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11613, 25469),
                            decrypt(11631, 29490),
                            decrypt(11614, -19502),
                            "",
                            decrypt(11599, -25994),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 103:
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11551, 26893),
                            decrypt(11582, 23849),
                            decrypt(11632, 25913),
                            "",
                            decrypt(11608, -9445),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 111:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11526, -10099),
                            decrypt(11596, 7319),
                            decrypt(11562, -21781),
                            "",
                            decrypt(11637, -4820),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // Case 115 comes before case 113 in the text, so with the flag set an entry at 115
                // also runs 113's branch and raises PrefsHelper.enabled, but an entry at 113 never
                // runs 115's.
                case 115:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11557, -15743),
                            decrypt(11641, -14096),
                            decrypt(11644, -3646),
                            "",
                            decrypt(11546, -22665),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 113:
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11606, -32750),
                            decrypt(11536, 14324),
                            decrypt(11522, 26408),
                            "",
                            decrypt(11583, 21483),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // From here the remaining cases 121, 122 and 123 run in order when the flag is
                // set.
                case 121:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11542, -2258),
                            decrypt(11578, -29346),
                            decrypt(11547, 1826),
                            "",
                            decrypt(11532, 1990),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                case 122:
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11528, 27019),
                            decrypt(11552, 9163),
                            decrypt(11584, -32414),
                            "",
                            decrypt(11543, -27173),
                            String.valueOf(appIndex)
                    );
                    if (!fallThrough) {
                        break;
                    }
                // As the last case it needs no break; with the flag set every entry point ends
                // here, so index 123's configuration is the one stored and PrefsHelper.enabled
                // ends up true.
                case 123:
                    PrefsHelper.enabled = true;
                    firebaseApp = FB.initializeAppX(
                            context,
                            decrypt(11527, 17841),
                            decrypt(11617, -25119),
                            decrypt(11577, 30168),
                            "",
                            decrypt(11588, -13718),
                            String.valueOf(appIndex)
                    );
            }
        }
        // The field is returned and also kept. For example, a first call with 4 and a later call
        // with 5 both return the app from the first call, and the later call does not touch
        // PrefsHelper.enabled.
        return firebaseApp;
    }

    // Decrypts an entry of the string table, keyed by its first character and the second argument.
    private static String decrypt(int keyIndex, int keyLineNumber) {
        // XOR with 0x2D2E, masked to 16 bits, gives the slot; for example 11566 maps to 0, 11567
        // to 1, 11520 to 46 and 11647 to 81. The slot must fall below 124.
        int decodedIndex = (keyIndex ^ 0x2D2E) & 0xffff;
        // The work below happens once per slot; later calls skip straight to the cached value.
        if (_cache[decodedIndex] == null) {
            // toCharArray returns a new array, so decoding in place leaves the stored entry
            // unchanged; the entry must be non-empty, since its first character is read next.
            char[] strArray = _encrypted[decodedIndex].toCharArray();
            int l = 0;
            // The low byte of the still-encoded first character picks the offset l. It is read
            // before the loop below overwrites that character, so the table is indexed by the
            // stored value, not the decoded one.
            switch (strArray[0] & 0xFF) {
                case 0:
                    l = 225;
                    break;
                case 1:
                    l = 156;
                    break;
                case 2:
                    l = 253;
                    break;
                case 3:
                    l = 137;
                    break;
                case 4:
                    l = 81;
                    break;
                case 5:
                    l = 131;
                    break;
                case 6:
                    l = 74;
                    break;
                case 7:
                    l = 255;
                    break;
                case 8:
                    l = 251;
                    break;
                case 9:
                    l = 247;
                    break;
                case 10:
                    l = 61;
                    break;
                case 11:
                    l = 204;
                    break;
                case 12:
                    l = 68;
                    break;
                case 13:
                    l = 92;
                    break;
                case 14:
                    l = 114;
                    break;
                case 15:
                    l = 195;
                    break;
                case 16:
                    l = 146;
                    break;
                case 17:
                    l = 174;
                    break;
                case 18:
                    l = 127;
                    break;
                case 19:
                    l = 99;
                    break;
                case 20:
                    l = 51;
                    break;
                case 21:
                    l = 75;
                    break;
                case 22:
                    l = 167;
                    break;
                case 23:
                    l = 102;
                    break;
                case 24:
                    l = 57;
                    break;
                case 25:
                    l = 70;
                    break;
                case 26:
                    l = 52;
                    break;
                case 27:
                    l = 14;
                    break;
                case 28:
                    l = 148;
                    break;
                case 29:
                    l = 62;
                    break;
                case 30:
                    l = 97;
                    break;
                case 31:
                    l = 43;
                    break;
                case 32:
                    l = 142;
                    break;
                case 33:
                    l = 86;
                    break;
                case 34:
                    l = 238;
                    break;
                case 35:
                    l = 199;
                    break;
                case 36:
                    l = 10;
                    break;
                case 37:
                    l = 237;
                    break;
                case 38:
                    l = 239;
                    break;
                case 39:
                    l = 248;
                    break;
                case 40:
                    l = 53;
                    break;
                case 41:
                    l = 18;
                    break;
                case 42:
                    l = 98;
                    break;
                case 43:
                    l = 196;
                    break;
                case 44:
                    l = 11;
                    break;
                case 45:
                    l = 212;
                    break;
                case 46:
                    l = 242;
                    break;
                case 47:
                    l = 106;
                    break;
                case 48:
                    l = 208;
                    break;
                case 49:
                    l = 44;
                    break;
                case 50:
                    l = 13;
                    break;
                case 51:
                    l = 126;
                    break;
                case 52:
                    l = 25;
                    break;
                case 53:
                    l = 65;
                    break;
                case 54:
                    l = 172;
                    break;
                case 55:
                    l = 161;
                    break;
                case 56:
                    l = 152;
                    break;
                case 57:
                    l = 117;
                    break;
                case 58:
                    l = 6;
                    break;
                case 59:
                    l = 27;
                    break;
                case 60:
                    l = 151;
                    break;
                case 61:
                    l = 245;
                    break;
                case 62:
                    l = 104;
                    break;
                case 63:
                    l = 254;
                    break;
                case 64:
                    l = 33;
                    break;
                case 65:
                    l = 105;
                    break;
                case 66:
                    l = 197;
                    break;
                case 67:
                    l = 143;
                    break;
                case 68:
                    l = 159;
                    break;
                case 69:
                    l = 246;
                    break;
                case 70:
                    l = 9;
                    break;
                case 71:
                    l = 181;
                    break;
                case 72:
                    l = 231;
                    break;
                case 73:
                    l = 184;
                    break;
                case 74:
                    l = 82;
                    break;
                case 75:
                    l = 111;
                    break;
                case 76:
                    l = 192;
                    break;
                case 77:
                    l = 7;
                    break;
                case 78:
                    l = 55;
                    break;
                case 79:
                    l = 214;
                    break;
                case 80:
                    l = 80;
                    break;
                case 81:
                    l = 228;
                    break;
                case 82:
                    l = 17;
                    break;
                case 83:
                    l = 227;
                    break;
                case 84:
                    l = 160;
                    break;
                case 85:
                    l = 198;
                    break;
                case 86:
                    l = 39;
                    break;
                case 87:
                    l = 89;
                    break;
                case 88:
                    l = 113;
                    break;
                case 89:
                    l = 94;
                    break;
                case 90:
                    l = 34;
                    break;
                case 91:
                    l = 180;
                    break;
                case 92:
                    l = 244;
                    break;
                case 93:
                    l = 35;
                    break;
                case 94:
                    l = 223;
                    break;
                case 95:
                    l = 135;
                    break;
                case 96:
                    l = 129;
                    break;
                case 97:
                    l = 221;
                    break;
                case 98:
                    l = 46;
                    break;
                case 99:
                    l = 1;
                    break;
                case 100:
                    l = 116;
                    break;
                case 101:
                    l = 32;
                    break;
                case 102:
                    l = 12;
                    break;
                case 103:
                    l = 179;
                    break;
                case 104:
                    l = 38;
                    break;
                case 105:
                    l = 120;
                    break;
                case 106:
                    l = 31;
                    break;
                case 107:
                    l = 0;
                    break;
                case 108:
                    l = 243;
                    break;
                case 109:
                    l = 60;
                    break;
                case 110:
                    l = 206;
                    break;
                case 111:
                    l = 194;
                    break;
                case 112:
                    l = 210;
                    break;
                case 113:
                    l = 144;
                    break;
                case 114:
                    l = 145;
                    break;
                case 115:
                    l = 96;
                    break;
                case 116:
                    l = 30;
                    break;
                case 117:
                    l = 109;
                    break;
                case 118:
                    l = 191;
                    break;
                case 119:
                    l = 83;
                    break;
                case 120:
                    l = 90;
                    break;
                case 121:
                    l = 108;
                    break;
                case 122:
                    l = 202;
                    break;
                case 123:
                    l = 207;
                    break;
                case 124:
                    l = 164;
                    break;
                case 125:
                    l = 2;
                    break;
                case 126:
                    l = 24;
                    break;
                case 127:
                    l = 56;
                    break;
                case 128:
                    l = 150;
                    break;
                case 129:
                    l = 216;
                    break;
                case 130:
                    l = 232;
                    break;
                case 131:
                    l = 134;
                    break;
                case 132:
                    l = 130;
                    break;
                case 133:
                    l = 47;
                    break;
                case 134:
                    l = 162;
                    break;
                case 135:
                    l = 170;
                    break;
                case 136:
                    l = 95;
                    break;
                case 137:
                    l = 141;
                    break;
                case 138:
                    l = 188;
                    break;
                case 139:
                    l = 140;
                    break;
                case 140:
                    l = 16;
                    break;
                case 141:
                    l = 250;
                    break;
                case 142:
                    l = 4;
                    break;
                case 143:
                    l = 138;
                    break;
                case 144:
                    l = 205;
                    break;
                case 145:
                    l = 185;
                    break;
                case 146:
                    l = 229;
                    break;
                case 147:
                    l = 217;
                    break;
                case 148:
                    l = 149;
                    break;
                case 149:
                    l = 72;
                    break;
                case 150:
                    l = 22;
                    break;
                case 151:
                    l = 41;
                    break;
                case 152:
                    l = 50;
                    break;
                case 153:
                    l = 190;
                    break;
                case 154:
                    l = 209;
                    break;
                case 155:
                    l = 85;
                    break;
                case 156:
                    l = 234;
                    break;
                case 157:
                    l = 249;
                    break;
                case 158:
                    l = 19;
                    break;
                case 159:
                    l = 124;
                    break;
                case 160:
                    l = 69;
                    break;
                case 161:
                    l = 125;
                    break;
                case 162:
                    l = 121;
                    break;
                case 163:
                    l = 64;
                    break;
                case 164:
                    l = 252;
                    break;
                case 165:
                    l = 58;
                    break;
                case 166:
                    l = 182;
                    break;
                case 167:
                    l = 107;
                    break;
                case 168:
                    l = 233;
                    break;
                case 169:
                    l = 37;
                    break;
                case 170:
                    l = 241;
                    break;
                case 171:
                    l = 42;
                    break;
                case 172:
                    l = 20;
                    break;
                case 173:
                    l = 153;
                    break;
                case 174:
                    l = 115;
                    break;
                case 175:
                    l = 189;
                    break;
                case 176:
                    l = 175;
                    break;
                case 177:
                    l = 165;
                    break;
                case 178:
                    l = 158;
                    break;
                case 179:
                    l = 118;
                    break;
                case 180:
                    l = 133;
                    break;
                case 181:
                    l = 8;
                    break;
                case 182:
                    l = 136;
                    break;
                case 183:
                    l = 103;
                    break;
                case 184:
                    l = 110;
                    break;
                case 185:
                    l = 230;
                    break;
                case 186:
                    l = 163;
                    break;
                case 187:
                    l = 40;
                    break;
                case 188:
                    l = 101;
                    break;
                case 189:
                    l = 77;
                    break;
                case 190:
                    l = 226;
                    break;
                case 191:
                    l = 147;
                    break;
                case 192:
                    l = 235;
                    break;
                case 193:
                    l = 201;
                    break;
                case 194:
                    l = 236;
                    break;
                case 195:
                    l = 71;
                    break;
                case 196:
                    l = 222;
                    break;
                case 197:
                    l = 215;
                    break;
                case 198:
                    l = 178;
                    break;
                case 199:
                    l = 186;
                    break;
                case 200:
                    l = 3;
                    break;
                case 201:
                    l = 240;
                    break;
                case 202:
                    l = 169;
                    break;
                case 203:
                    l = 219;
                    break;
                case 204:
                    l = 67;
                    break;
                case 205:
                    l = 26;
                    break;
                case 206:
                    l = 59;
                    break;
                case 207:
                    l = 193;
                    break;
                case 208:
                    l = 218;
                    break;
                case 209:
                    l = 84;
                    break;
                case 210:
                    l = 54;
                    break;
                case 211:
                    l = 23;
                    break;
                case 212:
                    l = 166;
                    break;
                case 213:
                    l = 45;
                    break;
                case 214:
                    l = 155;
                    break;
                case 215:
                    l = 15;
                    break;
                case 216:
                    l = 213;
                    break;
                case 217:
                    l = 93;
                    break;
                case 218:
                    l = 88;
                    break;
                case 219:
                    l = 28;
                    break;
                case 220:
                    l = 119;
                    break;
                case 221:
                    l = 211;
                    break;
                case 222:
                    l = 76;
                    break;
                case 223:
                    l = 78;
                    break;
                case 224:
                    l = 91;
                    break;
                case 225:
                    l = 176;
                    break;
                case 226:
                    l = 49;
                    break;
                case 227:
                    l = 48;
                    break;
                case 228:
                    l = 139;
                    break;
                case 229:
                    l = 171;
                    break;
                case 230:
                    l = 183;
                    break;
                case 231:
                    l = 29;
                    break;
                case 232:
                    l = 168;
                    break;
                case 233:
                    l = 154;
                    break;
                case 234:
                    l = 157;
                    break;
                case 235:
                    l = 36;
                    break;
                case 236:
                    l = 100;
                    break;
                case 237:
                    l = 112;
                    break;
                case 238:
                    l = 73;
                    break;
                case 239:
                    l = 123;
                    break;
                case 240:
                    l = 173;
                    break;
                case 241:
                    l = 5;
                    break;
                case 242:
                    l = 87;
                    break;
                case 243:
                    l = 128;
                    break;
                case 244:
                    l = 224;
                    break;
                case 245:
                    l = 200;
                    break;
                case 246:
                    l = 132;
                    break;
                case 247:
                    l = 187;
                    break;
                case 248:
                    l = 177;
                    break;
                case 249:
                    l = 122;
                    break;
                case 250:
                    l = 220;
                    break;
                case 251:
                    l = 203;
                    break;
                case 252:
                    l = 63;
                    break;
                case 253:
                    l = 66;
                    break;
                case 254:
                    l = 21;
                    break;
                // Since the selector is masked to 0 to 255 and cases cover 0 through 254, only the
                // value 255 reaches the default.
                default:
                    l = 79;
            }

            // The low byte of the second argument, minus l, wrapped into 0 to 255. For example,
            // -27409 has low 16 bits 0x94EF, so its low byte is 239; with l = 225 this gives j =
            // 14.
            int j = keyLineNumber & 0xFF;
            j = j - l;
            // A single +256 is enough, because both operands lie in 0 to 255, so the difference is
            // never below -255.
            if (j < 0) {
                j += 256;
            }

            // The masked value is shifted right by 8 bits to take bits 8 to 15. For -27409 that is
            // 0x94 = 148; with l = 225, 148 - 225 = -77 wraps to 179.
            int k5 = keyLineNumber & 0xFFFF;
            k5 = k5 >>> 8;
            k5 = k5 - l;
            if (k5 < 0) {
                k5 += 256;
            }

            // Characters alternate between the two keys: even positions use j and odd positions
            // use k5, and each key changes only at its own positions.
            for (int i1 = 0; i1 < strArray.length; i1++) {
                int toggled = i1 % 2;
                char c0 = strArray[i1];
                if (toggled == 0) {
                    // j never exceeds 255, so only the low 8 bits of the character change and any
                    // higher bits pass through as stored.
                    strArray[i1] = (char) (c0 ^ j);
                    // The OR of j >>> 3 and j << 5, masked to 8 bits, turns j right by three bit
                    // places; it is then XOR-ed with the just-decoded character. For example, j =
                    // 14 turns to 193, and a decoded 'a' (97) then gives 193 ^ 97 = 160 as the
                    // next j.
                    j = ((j >>> 3 | j << 5) ^ strArray[i1]) & 0xFF;
                } else {
                    strArray[i1] = (char) (c0 ^ k5);
                    // Written with the shifts in the other order, this is the same three-place
                    // right turn as for j, XOR-ed with the decoded character and masked back to
                    // one byte.
                    k5 = ((k5 << 5 | k5 >>> 3) ^ strArray[i1]) & 0xFF;
                }
            }

            // The decoded first character stays in the result, so the character that chose l is
            // also part of the returned string; interning makes repeated lookups share one
            // instance.
            _cache[decodedIndex] = (new String(strArray)).intern();
        }

        // Read from the cache on every call, so a first call and any later call for the same slot
        // return the same instance.
        return _cache[decodedIndex];
    }

}
