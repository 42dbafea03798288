/*
 * Drives a MIDP game's top-level flow, and separately unpacks and shows an embedded logo before
 * the rest of the program is enabled. The MIDlet constructor decrypts the static data blob with
 * RC4 keyed by a SHA-1 hash and checks a trailing SHA-1. It turns the first 80 payload bytes into
 * 20 numeric strings and the rest into the logo. run() then repaints that logo for 32 frames of 64
 * ms before raising activeCount, which currentTime, openResource and currentDisplayable require.
 * On the game side, command 1 loads resources and blocks on lock until the intro messages advance
 * phase to 7; numbered messages then switch menus, levels, the puzzle board and cutscenes, saving
 * progress in saveData under the record name dfsave.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that shows the decrypted logo while run() counts frames; it is Runnable so startThread
 * can drive that loop on its own thread. The game-flow methods mostly read and write static
 * fields, so every instance shares that state.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Track id played while a level runs. setLevel picks one of 25 to 28 per level, and message 52
     * replays it on resume; a level outside 0 to 14 leaves the previous value in place.
     */
    public static int levelMusic;
    /**
     * True while a loading bar covers a screen change; commands 2 and 3 treat this window like the
     * pre-start period and set pausePending rather than letting music resume normally.
     */
    public static boolean transitioning;
    /**
     * Tells the pause menu what to return to: 0 for menus, 1 for the puzzle board, and any other
     * value falls back to the cutscene in message 51.
     */
    public static byte mode;
    /**
     * Set only at the end of command 1, once the intro has finished and the main menu is up;
     * before that, command 3 does not open the pause menu and drawSplash draws nothing.
     */
    private static boolean started;
    /**
     * Records that sound was interrupted while starting up or transitioning; the next place that
     * would start music (command 1 or startGame) clears it and stays silent instead.
     */
    private boolean pausePending;
    /**
     * -1 until command 1 sets it to 0; messages 3 and 4 hand it to ResourceLoader.setSkipIndex
     * before reloading item 0.
     */
    private static int lastSlot;
    /**
     * Start-up stage seen by the message handler: 1 initially, 4 while command 1 loads resources,
     * and 5 once it waits for the intro to end. Messages 3 and 4 show menu 2 only at state 5, and
     * the final intro step notifies only at state 5.
     */
    private static int state;
    /**
     * Intro progress raised by handleMessage: 5 after the sound choice, 6 during splash steps, 7
     * when they are done. Command 1 waits on lock first for a value above 4 and then for 7.
     */
    private static int phase;
    /**
     * Monitor guarding state and phase: command 1 waits on it and handleMessage notifies it, so
     * any change a waiter tests must be made while holding it.
     */
    private static Object lock;
    /**
     * Set true by message 5 and false by message 6, with the same value passed to
     * Sound.setEnabled; command 1 loads the music tracks only when it is true.
     */
    private static boolean skipIntro;
    /**
     * Index of the current intro splash step, -1 before the first. Messages 5 and 6 reset it to 0
     * or -1, and each later step raises it by one up to 3.
     */
    private static int stage;
    public static int level;
    /**
     * Current puzzle level, built by startGame and dropped by setLevel and message 25; several
     * messages dereference it and so need a level to exist.
     */
    private static PuzzleLevelCanvas board;
    /**
     * Animation built from board.pendingScene by message 20; the pause menu returns to it when
     * mode is neither 0 nor 1.
     */
    private Animation cutscene;
    /**
     * 34-byte progress record. Bytes 0 to 14 hold each level's best score, with -1 while locked;
     * bytes 15 to 29 hold the value shown after the slash in the level list; bytes 30 to 33 are
     * flags written by messages 21 to 23.
     */
    public static byte[] saveData;
    /**
     * Screen to come back to from the pause menu, captured by message 51 and shown again by
     * message 52.
     */
    private static Screen currentScreen;
    /**
     * True while the pause menu can resume play; when false, buildMenu hides the first entry of
     * menu 0.
     */
    private static boolean gameOver;
    /**
     * Level and flag replayed through setLevel by message 55; nothing in this class assigns them
     * after their initial 0 and false.
     */
    private static int pendingLevel;
    private static boolean pendingFlag;
    /**
     * Twenty entries. loadAssets fills each with the decimal text of a 4-byte integer from the
     * decrypted payload, paint then rewrites them one per frame with decodeString, and the
     * checkString methods hash entries 9, 10 and 19.
     */
    private static String[] strings;
    /**
     * Holds the encrypted blob after class loading; loadAssets replaces it with the decrypted
     * payload and sets it to null once the logo is built or loading fails.
     */
    private static byte[] data;
    /**
     * Image decoded from the payload after its first 80 bytes; paint centres it on black until
     * activeCount becomes positive.
     */
    private Image logo;
    /**
     * decryptData accepts a blob only when its first byte equals this value.
     */
    private byte magic = 2;
    /**
     * RC4 permutation stored as signed bytes; every index computed from it is masked with 0xff
     * before use.
     */
    private final byte[] sbox = new byte[256];
    /**
     * RC4 stream positions kept between rc4Crypt calls, so several calls continue one keystream;
     * initKeystream zeroes both.
     */
    private int rcI;
    private int rcJ;
    /**
     * SHA-1 chaining values hash0 to hash4, set by resetDigest, advanced by processBlock and
     * written out by finishDigest.
     */
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    /**
     * Counts message bits already compressed rather than bytes: processBlock adds 512 per 64-byte
     * block, and finishDigest adds eight per still-buffered byte.
     */
    private long byteCount;
    /**
     * Bytes waiting in buffer for a full 64-byte block; updateDigest keeps it below 64 between
     * calls.
     */
    private int bufferLength;
    private byte[] buffer;
    /**
     * 80-word schedule reused by every processBlock call; finishDigest nulls it along with buffer,
     * so resetDigest must run before hashing again.
     */
    private int[] words;
    /**
     * Zero until run() finishes counting splash frames and calls markRunning. While zero,
     * currentTime returns 0, openResource and currentDisplayable return null, and paint keeps
     * drawing the logo.
     */
    private static int activeCount;
    /**
     * Reference values for hashString(strings[n]) - elapsedMillis; checkString9, checkString10 and
     * checkString19 return true when their entry does not match.
     */
    private static int hashCheck0;
    private static long hashCheck1;
    private static int hashCheck2;
    private static long hashCheck3;
    private static int hashCheck4;
    private static long hashCheck5;
    private static int hashCheck6;
    private static long hashCheck7;
    private static int hashCheck8;
    private static long hashCheck9;
    private static int hashCheck10;
    private static long hashCheck11;
    private static int hashCheck12;
    private static long hashCheck13;
    private static int hashCheck14;
    private static long hashCheck15;
    private static int hashCheck16;
    private static long hashCheck17;
    private static int hashCheck18;
    private static long hashCheck19;
    /**
     * Splash time counted by run(), raised by frameMillis for each shown frame until it reaches
     * totalMillis; the checkString comparisons subtract it.
     */
    private static long elapsedMillis;
    /**
     * MIDlet given to the splash constructor, used to reach its Display and to call
     * notifyDestroyed when the logo cannot be built.
     */
    private static MIDlet midlet;
    /**
     * How many strings entries paint has decoded so far; capped at 20 so each entry is decoded
     * exactly once.
     */
    private int paintCount=0;

    static {
        // Static state is set before any instance exists: the hash references first, then shared
        // flags and lock, then the encrypted blob one byte at a time.
        GameCanvas.hashCheck0=-1882539868;
        GameCanvas.hashCheck1=1665514368;
        GameCanvas.hashCheck2=-43438693;
        GameCanvas.hashCheck3=-1357843586;
        GameCanvas.hashCheck4=1333439271;
        GameCanvas.hashCheck5=163930757;
        GameCanvas.hashCheck6=466668252;
        GameCanvas.hashCheck7=466684096;
        GameCanvas.hashCheck8=1268664019;
        GameCanvas.hashCheck9=19526;
        GameCanvas.hashCheck10=19526;
        GameCanvas.hashCheck11=466602166;
        GameCanvas.hashCheck12=-2134707672;
        GameCanvas.hashCheck13=1268664019;
        GameCanvas.hashCheck14=19526;
        GameCanvas.hashCheck15=408513641;
        GameCanvas.hashCheck16=1665514368;
        GameCanvas.hashCheck17=635523310;
        GameCanvas.hashCheck18=19548;
        GameCanvas.hashCheck19=769581589;
        GameCanvas.strings=new String[20];
        // Sized to the blob written below, which decryptData reads as one check byte, seven bytes
        // hashed into the RC4 key, and an encrypted body of 1783 bytes.
        GameCanvas.data=new byte[1791];
        GameCanvas.activeCount=0;
        GameCanvas.transitioning=false;
        GameCanvas.started=false;
        GameCanvas.lastSlot=-1;
        // state 1 and phase 1 sit below every value command 1 waits for, so its waits block until
        // handleMessage advances phase.
        GameCanvas.state=1;
        GameCanvas.phase=1;
        GameCanvas.lock=new Object();
        // With stage at -1, the first intro step shows step 0 unless messages 5 or 6 find state at
        // 4.
        GameCanvas.stage=-1;
        GameCanvas.gameOver=false;
        GameCanvas.pendingLevel=0;
        GameCanvas.pendingFlag=false;
        final Object o=null;
        final byte[] array2=new byte[1791];
        // Leading blob byte; decryptData throws IllegalArgumentException when it differs from
        // magic.
        GameCanvas.data[0]=2;
        GameCanvas.data[1]=21;
        GameCanvas.data[2]=123;
        GameCanvas.data[3]=22;
        GameCanvas.data[4]=79;
        GameCanvas.data[5]=-20;
        GameCanvas.data[6]=-120;
        GameCanvas.data[7]=-54;
        GameCanvas.data[8]=-44;
        GameCanvas.data[9]=16;
        GameCanvas.data[10]=94;
        GameCanvas.data[11]=44;
        GameCanvas.data[12]=-35;
        GameCanvas.data[13]=-26;
        GameCanvas.data[14]=-9;
        GameCanvas.data[15]=35;
        GameCanvas.data[16]=52;
        GameCanvas.data[17]=42;
        GameCanvas.data[18]=43;
        GameCanvas.data[19]=-114;
        GameCanvas.data[20]=24;
        GameCanvas.data[21]=7;
        GameCanvas.data[22]=-113;
        GameCanvas.data[23]=-87;
        GameCanvas.data[24]=41;
        GameCanvas.data[25]=-120;
        GameCanvas.data[26]=-126;
        GameCanvas.data[27]=108;
        GameCanvas.data[28]=-3;
        GameCanvas.data[29]=-86;
        GameCanvas.data[30]=-3;
        GameCanvas.data[31]=-28;
        GameCanvas.data[32]=42;
        GameCanvas.data[33]=3;
        GameCanvas.data[34]=-72;
        GameCanvas.data[35]=-24;
        GameCanvas.data[36]=-97;
        GameCanvas.data[37]=63;
        GameCanvas.data[38]=49;
        GameCanvas.data[39]=119;
        GameCanvas.data[40]=-83;
        GameCanvas.data[41]=-109;
        GameCanvas.data[42]=127;
        GameCanvas.data[43]=-104;
        GameCanvas.data[44]=30;
        GameCanvas.data[45]=35;
        GameCanvas.data[46]=29;
        GameCanvas.data[47]=-93;
        GameCanvas.data[48]=86;
        GameCanvas.data[49]=-93;
        GameCanvas.data[50]=-56;
        GameCanvas.data[51]=63;
        GameCanvas.data[52]=-119;
        GameCanvas.data[53]=-100;
        GameCanvas.data[54]=15;
        GameCanvas.data[55]=-38;
        GameCanvas.data[56]=37;
        GameCanvas.data[57]=42;
        GameCanvas.data[58]=0;
        GameCanvas.data[59]=-24;
        GameCanvas.data[60]=38;
        GameCanvas.data[61]=-22;
        GameCanvas.data[62]=-49;
        GameCanvas.data[63]=74;
        GameCanvas.data[64]=-33;
        GameCanvas.data[65]=81;
        GameCanvas.data[66]=32;
        GameCanvas.data[67]=-42;
        GameCanvas.data[68]=-52;
        GameCanvas.data[69]=-13;
        GameCanvas.data[70]=-13;
        GameCanvas.data[71]=25;
        GameCanvas.data[72]=-104;
        GameCanvas.data[73]=-108;
        GameCanvas.data[74]=-38;
        GameCanvas.data[75]=-108;
        GameCanvas.data[76]=-39;
        GameCanvas.data[77]=-5;
        GameCanvas.data[78]=103;
        GameCanvas.data[79]=118;
        GameCanvas.data[80]=3;
        GameCanvas.data[81]=-89;
        GameCanvas.data[82]=31;
        GameCanvas.data[83]=-1;
        GameCanvas.data[84]=-54;
        GameCanvas.data[85]=103;
        GameCanvas.data[86]=118;
        GameCanvas.data[87]=8;
        GameCanvas.data[88]=-24;
        GameCanvas.data[89]=47;
        GameCanvas.data[90]=-24;
        GameCanvas.data[91]=-43;
        GameCanvas.data[92]=93;
        GameCanvas.data[93]=112;
        GameCanvas.data[94]=57;
        GameCanvas.data[95]=-121;
        GameCanvas.data[96]=115;
        GameCanvas.data[97]=-120;
        GameCanvas.data[98]=126;
        GameCanvas.data[99]=-10;
        GameCanvas.data[100]=56;
        GameCanvas.data[101]=65;
        GameCanvas.data[102]=-111;
        GameCanvas.data[103]=123;
        GameCanvas.data[104]=-19;
        GameCanvas.data[105]=116;
        GameCanvas.data[106]=-128;
        GameCanvas.data[107]=9;
        GameCanvas.data[108]=54;
        GameCanvas.data[109]=-76;
        GameCanvas.data[110]=59;
        GameCanvas.data[111]=-68;
        GameCanvas.data[112]=-104;
        GameCanvas.data[113]=-106;
        GameCanvas.data[114]=-35;
        GameCanvas.data[115]=87;
        GameCanvas.data[116]=-58;
        GameCanvas.data[117]=21;
        GameCanvas.data[118]=12;
        GameCanvas.data[119]=93;
        GameCanvas.data[120]=-51;
        GameCanvas.data[121]=37;
        GameCanvas.data[122]=88;
        GameCanvas.data[123]=36;
        GameCanvas.data[124]=27;
        GameCanvas.data[125]=-100;
        GameCanvas.data[126]=43;
        GameCanvas.data[127]=-108;
        GameCanvas.data[128]=-99;
        GameCanvas.data[129]=50;
        GameCanvas.data[130]=91;
        GameCanvas.data[131]=-54;
        GameCanvas.data[132]=-111;
        GameCanvas.data[133]=51;
        GameCanvas.data[134]=-35;
        GameCanvas.data[135]=-107;
        GameCanvas.data[136]=-50;
        GameCanvas.data[137]=60;
        GameCanvas.data[138]=-86;
        GameCanvas.data[139]=-20;
        GameCanvas.data[140]=-8;
        GameCanvas.data[141]=0;
        GameCanvas.data[142]=-61;
        GameCanvas.data[143]=-25;
        GameCanvas.data[144]=-119;
        GameCanvas.data[145]=92;
        GameCanvas.data[146]=-51;
        GameCanvas.data[147]=-75;
        GameCanvas.data[148]=35;
        GameCanvas.data[149]=-64;
        GameCanvas.data[150]=-67;
        GameCanvas.data[151]=102;
        GameCanvas.data[152]=34;
        GameCanvas.data[153]=36;
        GameCanvas.data[154]=76;
        GameCanvas.data[155]=21;
        GameCanvas.data[156]=-26;
        GameCanvas.data[157]=41;
        GameCanvas.data[158]=52;
        GameCanvas.data[159]=-67;
        GameCanvas.data[160]=2;
        GameCanvas.data[161]=77;
        GameCanvas.data[162]=-94;
        GameCanvas.data[163]=-29;
        GameCanvas.data[164]=-67;
        GameCanvas.data[165]=-47;
        GameCanvas.data[166]=-128;
        GameCanvas.data[167]=97;
        GameCanvas.data[168]=68;
        GameCanvas.data[169]=102;
        GameCanvas.data[170]=6;
        GameCanvas.data[171]=-8;
        GameCanvas.data[172]=83;
        GameCanvas.data[173]=116;
        GameCanvas.data[174]=124;
        GameCanvas.data[175]=-45;
        GameCanvas.data[176]=-69;
        GameCanvas.data[177]=-34;
        GameCanvas.data[178]=9;
        GameCanvas.data[179]=-10;
        GameCanvas.data[180]=11;
        GameCanvas.data[181]=-42;
        GameCanvas.data[182]=-18;
        GameCanvas.data[183]=101;
        GameCanvas.data[184]=-6;
        GameCanvas.data[185]=70;
        GameCanvas.data[186]=122;
        GameCanvas.data[187]=98;
        GameCanvas.data[188]=-12;
        GameCanvas.data[189]=-88;
        GameCanvas.data[190]=-17;
        GameCanvas.data[191]=116;
        GameCanvas.data[192]=66;
        GameCanvas.data[193]=71;
        GameCanvas.data[194]=90;
        GameCanvas.data[195]=26;
        GameCanvas.data[196]=-111;
        GameCanvas.data[197]=-81;
        GameCanvas.data[198]=-26;
        GameCanvas.data[199]=115;
        GameCanvas.data[200]=-64;
        GameCanvas.data[201]=44;
        GameCanvas.data[202]=-75;
        GameCanvas.data[203]=-24;
        GameCanvas.data[204]=110;
        GameCanvas.data[205]=64;
        GameCanvas.data[206]=92;
        GameCanvas.data[207]=52;
        GameCanvas.data[208]=80;
        GameCanvas.data[209]=-77;
        GameCanvas.data[210]=11;
        GameCanvas.data[211]=62;
        GameCanvas.data[212]=-1;
        GameCanvas.data[213]=-109;
        GameCanvas.data[214]=-61;
        GameCanvas.data[215]=-78;
        GameCanvas.data[216]=-28;
        GameCanvas.data[217]=-23;
        GameCanvas.data[218]=60;
        GameCanvas.data[219]=-102;
        GameCanvas.data[220]=108;
        GameCanvas.data[221]=71;
        GameCanvas.data[222]=-7;
        GameCanvas.data[223]=47;
        GameCanvas.data[224]=-91;
        GameCanvas.data[225]=-20;
        GameCanvas.data[226]=-21;
        GameCanvas.data[227]=108;
        GameCanvas.data[228]=51;
        GameCanvas.data[229]=3;
        GameCanvas.data[230]=106;
        GameCanvas.data[231]=30;
        GameCanvas.data[232]=-74;
        GameCanvas.data[233]=95;
        GameCanvas.data[234]=-17;
        GameCanvas.data[235]=99;
        GameCanvas.data[236]=83;
        GameCanvas.data[237]=65;
        GameCanvas.data[238]=-83;
        GameCanvas.data[239]=-8;
        GameCanvas.data[240]=-17;
        GameCanvas.data[241]=56;
        GameCanvas.data[242]=77;
        GameCanvas.data[243]=117;
        GameCanvas.data[244]=120;
        GameCanvas.data[245]=-96;
        GameCanvas.data[246]=13;
        GameCanvas.data[247]=-86;
        GameCanvas.data[248]=-112;
        GameCanvas.data[249]=-74;
        GameCanvas.data[250]=-71;
        GameCanvas.data[251]=-128;
        GameCanvas.data[252]=87;
        GameCanvas.data[253]=116;
        GameCanvas.data[254]=56;
        GameCanvas.data[255]=49;
        GameCanvas.data[256]=-121;
        GameCanvas.data[257]=4;
        GameCanvas.data[258]=113;
        GameCanvas.data[259]=-65;
        GameCanvas.data[260]=31;
        GameCanvas.data[261]=-38;
        GameCanvas.data[262]=-11;
        GameCanvas.data[263]=-17;
        GameCanvas.data[264]=22;
        GameCanvas.data[265]=28;
        GameCanvas.data[266]=117;
        GameCanvas.data[267]=20;
        GameCanvas.data[268]=-110;
        GameCanvas.data[269]=56;
        GameCanvas.data[270]=-14;
        GameCanvas.data[271]=47;
        GameCanvas.data[272]=111;
        GameCanvas.data[273]=86;
        GameCanvas.data[274]=12;
        GameCanvas.data[275]=-35;
        GameCanvas.data[276]=-79;
        GameCanvas.data[277]=-20;
        GameCanvas.data[278]=-85;
        GameCanvas.data[279]=68;
        GameCanvas.data[280]=-22;
        GameCanvas.data[281]=-53;
        GameCanvas.data[282]=9;
        GameCanvas.data[283]=39;
        GameCanvas.data[284]=70;
        GameCanvas.data[285]=-120;
        GameCanvas.data[286]=-11;
        GameCanvas.data[287]=51;
        GameCanvas.data[288]=72;
        GameCanvas.data[289]=-61;
        GameCanvas.data[290]=-67;
        GameCanvas.data[291]=3;
        GameCanvas.data[292]=24;
        GameCanvas.data[293]=-112;
        GameCanvas.data[294]=116;
        GameCanvas.data[295]=-90;
        GameCanvas.data[296]=86;
        GameCanvas.data[297]=25;
        GameCanvas.data[298]=34;
        GameCanvas.data[299]=-13;
        GameCanvas.data[300]=-57;
        GameCanvas.data[301]=44;
        GameCanvas.data[302]=86;
        GameCanvas.data[303]=75;
        GameCanvas.data[304]=90;
        GameCanvas.data[305]=-124;
        GameCanvas.data[306]=101;
        GameCanvas.data[307]=53;
        GameCanvas.data[308]=-119;
        GameCanvas.data[309]=-94;
        GameCanvas.data[310]=79;
        GameCanvas.data[311]=-70;
        GameCanvas.data[312]=-75;
        GameCanvas.data[313]=-54;
        GameCanvas.data[314]=77;
        GameCanvas.data[315]=-98;
        GameCanvas.data[316]=-17;
        GameCanvas.data[317]=-4;
        GameCanvas.data[318]=112;
        GameCanvas.data[319]=120;
        GameCanvas.data[320]=121;
        GameCanvas.data[321]=127;
        GameCanvas.data[322]=46;
        GameCanvas.data[323]=-51;
        GameCanvas.data[324]=-112;
        GameCanvas.data[325]=8;
        GameCanvas.data[326]=22;
        GameCanvas.data[327]=-70;
        GameCanvas.data[328]=106;
        GameCanvas.data[329]=48;
        GameCanvas.data[330]=-125;
        GameCanvas.data[331]=-36;
        GameCanvas.data[332]=-57;
        GameCanvas.data[333]=-60;
        GameCanvas.data[334]=-113;
        GameCanvas.data[335]=125;
        GameCanvas.data[336]=84;
        GameCanvas.data[337]=-20;
        GameCanvas.data[338]=-78;
        GameCanvas.data[339]=41;
        GameCanvas.data[340]=98;
        GameCanvas.data[341]=-51;
        GameCanvas.data[342]=-112;
        GameCanvas.data[343]=35;
        GameCanvas.data[344]=123;
        GameCanvas.data[345]=65;
        GameCanvas.data[346]=0;
        GameCanvas.data[347]=58;
        GameCanvas.data[348]=-114;
        GameCanvas.data[349]=-60;
        GameCanvas.data[350]=-27;
        GameCanvas.data[351]=-62;
        GameCanvas.data[352]=80;
        GameCanvas.data[353]=68;
        GameCanvas.data[354]=-46;
        GameCanvas.data[355]=13;
        GameCanvas.data[356]=33;
        GameCanvas.data[357]=1;
        GameCanvas.data[358]=-78;
        GameCanvas.data[359]=110;
        GameCanvas.data[360]=-48;
        GameCanvas.data[361]=-106;
        GameCanvas.data[362]=-104;
        GameCanvas.data[363]=-31;
        GameCanvas.data[364]=40;
        GameCanvas.data[365]=-102;
        GameCanvas.data[366]=18;
        GameCanvas.data[367]=0;
        GameCanvas.data[368]=-33;
        GameCanvas.data[369]=-85;
        GameCanvas.data[370]=-78;
        GameCanvas.data[371]=81;
        GameCanvas.data[372]=59;
        GameCanvas.data[373]=-26;
        GameCanvas.data[374]=36;
        GameCanvas.data[375]=81;
        GameCanvas.data[376]=-115;
        GameCanvas.data[377]=92;
        GameCanvas.data[378]=61;
        GameCanvas.data[379]=-9;
        GameCanvas.data[380]=-14;
        GameCanvas.data[381]=96;
        GameCanvas.data[382]=-46;
        GameCanvas.data[383]=22;
        GameCanvas.data[384]=-122;
        GameCanvas.data[385]=33;
        GameCanvas.data[386]=-85;
        GameCanvas.data[387]=18;
        GameCanvas.data[388]=105;
        GameCanvas.data[389]=-11;
        GameCanvas.data[390]=112;
        GameCanvas.data[391]=-61;
        GameCanvas.data[392]=8;
        GameCanvas.data[393]=77;
        GameCanvas.data[394]=-104;
        GameCanvas.data[395]=-59;
        GameCanvas.data[396]=21;
        GameCanvas.data[397]=-34;
        GameCanvas.data[398]=-41;
        GameCanvas.data[399]=-2;
        GameCanvas.data[400]=75;
        GameCanvas.data[401]=71;
        GameCanvas.data[402]=34;
        GameCanvas.data[403]=-113;
        GameCanvas.data[404]=77;
        GameCanvas.data[405]=52;
        GameCanvas.data[406]=-128;
        GameCanvas.data[407]=-51;
        GameCanvas.data[408]=27;
        GameCanvas.data[409]=65;
        GameCanvas.data[410]=-83;
        GameCanvas.data[411]=35;
        GameCanvas.data[412]=0;
        GameCanvas.data[413]=116;
        GameCanvas.data[414]=25;
        GameCanvas.data[415]=-92;
        GameCanvas.data[416]=46;
        GameCanvas.data[417]=-74;
        GameCanvas.data[418]=-87;
        GameCanvas.data[419]=-99;
        GameCanvas.data[420]=-93;
        GameCanvas.data[421]=-98;
        GameCanvas.data[422]=-115;
        GameCanvas.data[423]=-119;
        GameCanvas.data[424]=6;
        GameCanvas.data[425]=-86;
        GameCanvas.data[426]=74;
        GameCanvas.data[427]=69;
        GameCanvas.data[428]=110;
        GameCanvas.data[429]=-84;
        GameCanvas.data[430]=-40;
        GameCanvas.data[431]=-5;
        GameCanvas.data[432]=-66;
        GameCanvas.data[433]=14;
        GameCanvas.data[434]=113;
        GameCanvas.data[435]=-107;
        GameCanvas.data[436]=-95;
        GameCanvas.data[437]=93;
        GameCanvas.data[438]=102;
        GameCanvas.data[439]=-52;
        GameCanvas.data[440]=-27;
        GameCanvas.data[441]=-44;
        GameCanvas.data[442]=-78;
        GameCanvas.data[443]=27;
        GameCanvas.data[444]=-102;
        GameCanvas.data[445]=27;
        GameCanvas.data[446]=-35;
        GameCanvas.data[447]=-92;
        GameCanvas.data[448]=122;
        GameCanvas.data[449]=-21;
        GameCanvas.data[450]=-64;
        GameCanvas.data[451]=103;
        GameCanvas.data[452]=110;
        GameCanvas.data[453]=-78;
        GameCanvas.data[454]=28;
        GameCanvas.data[455]=21;
        GameCanvas.data[456]=-20;
        GameCanvas.data[457]=99;
        GameCanvas.data[458]=-12;
        GameCanvas.data[459]=92;
        GameCanvas.data[460]=122;
        GameCanvas.data[461]=-28;
        GameCanvas.data[462]=-112;
        GameCanvas.data[463]=18;
        GameCanvas.data[464]=92;
        GameCanvas.data[465]=-35;
        GameCanvas.data[466]=-126;
        GameCanvas.data[467]=-9;
        GameCanvas.data[468]=30;
        GameCanvas.data[469]=47;
        GameCanvas.data[470]=-58;
        GameCanvas.data[471]=126;
        GameCanvas.data[472]=25;
        GameCanvas.data[473]=88;
        GameCanvas.data[474]=51;
        GameCanvas.data[475]=-69;
        GameCanvas.data[476]=-117;
        GameCanvas.data[477]=38;
        GameCanvas.data[478]=78;
        GameCanvas.data[479]=108;
        GameCanvas.data[480]=41;
        GameCanvas.data[481]=77;
        GameCanvas.data[482]=11;
        GameCanvas.data[483]=97;
        GameCanvas.data[484]=-78;
        GameCanvas.data[485]=40;
        GameCanvas.data[486]=-128;
        GameCanvas.data[487]=-54;
        GameCanvas.data[488]=-79;
        GameCanvas.data[489]=3;
        GameCanvas.data[490]=115;
        GameCanvas.data[491]=-2;
        GameCanvas.data[492]=104;
        GameCanvas.data[493]=56;
        GameCanvas.data[494]=15;
        GameCanvas.data[495]=-13;
        GameCanvas.data[496]=15;
        GameCanvas.data[497]=-86;
        GameCanvas.data[498]=107;
        GameCanvas.data[499]=-54;
        GameCanvas.data[500]=-44;
        GameCanvas.data[501]=118;
        GameCanvas.data[502]=-40;
        GameCanvas.data[503]=17;
        GameCanvas.data[504]=-39;
        GameCanvas.data[505]=61;
        GameCanvas.data[506]=127;
        GameCanvas.data[507]=98;
        GameCanvas.data[508]=-73;
        GameCanvas.data[509]=-56;
        GameCanvas.data[510]=51;
        GameCanvas.data[511]=63;
        GameCanvas.data[512]=-23;
        GameCanvas.data[513]=-20;
        GameCanvas.data[514]=91;
        GameCanvas.data[515]=-83;
        GameCanvas.data[516]=-30;
        GameCanvas.data[517]=-4;
        GameCanvas.data[518]=-121;
        GameCanvas.data[519]=124;
        GameCanvas.data[520]=-55;
        GameCanvas.data[521]=21;
        GameCanvas.data[522]=-56;
        GameCanvas.data[523]=81;
        GameCanvas.data[524]=-61;
        GameCanvas.data[525]=15;
        GameCanvas.data[526]=69;
        GameCanvas.data[527]=-1;
        GameCanvas.data[528]=71;
        GameCanvas.data[529]=-72;
        GameCanvas.data[530]=-2;
        GameCanvas.data[531]=-33;
        GameCanvas.data[532]=0;
        GameCanvas.data[533]=20;
        GameCanvas.data[534]=-106;
        GameCanvas.data[535]=104;
        GameCanvas.data[536]=102;
        GameCanvas.data[537]=117;
        GameCanvas.data[538]=-32;
        GameCanvas.data[539]=86;
        GameCanvas.data[540]=70;
        GameCanvas.data[541]=0;
        GameCanvas.data[542]=18;
        GameCanvas.data[543]=-25;
        GameCanvas.data[544]=-115;
        GameCanvas.data[545]=62;
        GameCanvas.data[546]=87;
        GameCanvas.data[547]=-16;
        GameCanvas.data[548]=-40;
        GameCanvas.data[549]=-64;
        GameCanvas.data[550]=46;
        GameCanvas.data[551]=-25;
        GameCanvas.data[552]=-102;
        GameCanvas.data[553]=-39;
        GameCanvas.data[554]=69;
        GameCanvas.data[555]=78;
        GameCanvas.data[556]=102;
        GameCanvas.data[557]=-76;
        GameCanvas.data[558]=-98;
        GameCanvas.data[559]=69;
        GameCanvas.data[560]=-93;
        GameCanvas.data[561]=-50;
        GameCanvas.data[562]=-30;
        GameCanvas.data[563]=-27;
        GameCanvas.data[564]=119;
        GameCanvas.data[565]=-50;
        GameCanvas.data[566]=20;
        GameCanvas.data[567]=-78;
        GameCanvas.data[568]=55;
        GameCanvas.data[569]=-25;
        GameCanvas.data[570]=-14;
        GameCanvas.data[571]=-47;
        GameCanvas.data[572]=87;
        GameCanvas.data[573]=79;
        GameCanvas.data[574]=122;
        GameCanvas.data[575]=59;
        GameCanvas.data[576]=117;
        GameCanvas.data[577]=-44;
        GameCanvas.data[578]=47;
        GameCanvas.data[579]=-113;
        GameCanvas.data[580]=-3;
        GameCanvas.data[581]=-36;
        GameCanvas.data[582]=43;
        GameCanvas.data[583]=-75;
        GameCanvas.data[584]=22;
        GameCanvas.data[585]=55;
        GameCanvas.data[586]=35;
        GameCanvas.data[587]=-126;
        GameCanvas.data[588]=-96;
        GameCanvas.data[589]=-5;
        GameCanvas.data[590]=-5;
        GameCanvas.data[591]=-27;
        GameCanvas.data[592]=88;
        GameCanvas.data[593]=-20;
        GameCanvas.data[594]=103;
        GameCanvas.data[595]=0;
        GameCanvas.data[596]=-91;
        GameCanvas.data[597]=-21;
        GameCanvas.data[598]=-91;
        GameCanvas.data[599]=97;
        GameCanvas.data[600]=64;
        GameCanvas.data[601]=46;
        GameCanvas.data[602]=-90;
        GameCanvas.data[603]=-15;
        GameCanvas.data[604]=-105;
        GameCanvas.data[605]=58;
        GameCanvas.data[606]=95;
        GameCanvas.data[607]=-120;
        GameCanvas.data[608]=61;
        GameCanvas.data[609]=-58;
        GameCanvas.data[610]=11;
        GameCanvas.data[611]=-67;
        GameCanvas.data[612]=82;
        GameCanvas.data[613]=62;
        GameCanvas.data[614]=-89;
        GameCanvas.data[615]=-69;
        GameCanvas.data[616]=-68;
        GameCanvas.data[617]=-86;
        GameCanvas.data[618]=-5;
        GameCanvas.data[619]=16;
        GameCanvas.data[620]=-114;
        GameCanvas.data[621]=122;
        GameCanvas.data[622]=-103;
        GameCanvas.data[623]=50;
        GameCanvas.data[624]=-47;
        GameCanvas.data[625]=36;
        GameCanvas.data[626]=-97;
        GameCanvas.data[627]=-5;
        GameCanvas.data[628]=-66;
        GameCanvas.data[629]=-3;
        GameCanvas.data[630]=-45;
        GameCanvas.data[631]=-100;
        GameCanvas.data[632]=-78;
        GameCanvas.data[633]=-125;
        GameCanvas.data[634]=81;
        GameCanvas.data[635]=-121;
        GameCanvas.data[636]=-88;
        GameCanvas.data[637]=35;
        GameCanvas.data[638]=-86;
        GameCanvas.data[639]=-4;
        GameCanvas.data[640]=110;
        GameCanvas.data[641]=117;
        GameCanvas.data[642]=-77;
        GameCanvas.data[643]=51;
        GameCanvas.data[644]=126;
        GameCanvas.data[645]=34;
        GameCanvas.data[646]=79;
        GameCanvas.data[647]=84;
        GameCanvas.data[648]=-88;
        GameCanvas.data[649]=-81;
        GameCanvas.data[650]=-126;
        GameCanvas.data[651]=117;
        GameCanvas.data[652]=-57;
        GameCanvas.data[653]=-52;
        GameCanvas.data[654]=25;
        GameCanvas.data[655]=-93;
        GameCanvas.data[656]=33;
        GameCanvas.data[657]=118;
        GameCanvas.data[658]=-103;
        GameCanvas.data[659]=12;
        GameCanvas.data[660]=-29;
        GameCanvas.data[661]=91;
        GameCanvas.data[662]=41;
        GameCanvas.data[663]=-29;
        GameCanvas.data[664]=-7;
        GameCanvas.data[665]=63;
        GameCanvas.data[666]=-17;
        GameCanvas.data[667]=-44;
        GameCanvas.data[668]=-86;
        GameCanvas.data[669]=75;
        GameCanvas.data[670]=-9;
        GameCanvas.data[671]=-88;
        GameCanvas.data[672]=-119;
        GameCanvas.data[673]=26;
        GameCanvas.data[674]=-97;
        GameCanvas.data[675]=-8;
        GameCanvas.data[676]=78;
        GameCanvas.data[677]=118;
        GameCanvas.data[678]=-46;
        GameCanvas.data[679]=117;
        GameCanvas.data[680]=58;
        GameCanvas.data[681]=-109;
        GameCanvas.data[682]=126;
        GameCanvas.data[683]=-109;
        GameCanvas.data[684]=59;
        GameCanvas.data[685]=-74;
        GameCanvas.data[686]=60;
        GameCanvas.data[687]=-122;
        GameCanvas.data[688]=-33;
        GameCanvas.data[689]=31;
        GameCanvas.data[690]=-64;
        GameCanvas.data[691]=-71;
        GameCanvas.data[692]=-96;
        GameCanvas.data[693]=71;
        GameCanvas.data[694]=21;
        GameCanvas.data[695]=37;
        GameCanvas.data[696]=-68;
        GameCanvas.data[697]=111;
        GameCanvas.data[698]=4;
        GameCanvas.data[699]=81;
        GameCanvas.data[700]=-23;
        GameCanvas.data[701]=89;
        GameCanvas.data[702]=-26;
        GameCanvas.data[703]=112;
        GameCanvas.data[704]=-59;
        GameCanvas.data[705]=72;
        GameCanvas.data[706]=-81;
        GameCanvas.data[707]=-54;
        GameCanvas.data[708]=-22;
        GameCanvas.data[709]=-29;
        GameCanvas.data[710]=-97;
        GameCanvas.data[711]=38;
        GameCanvas.data[712]=49;
        GameCanvas.data[713]=-124;
        GameCanvas.data[714]=-39;
        GameCanvas.data[715]=8;
        GameCanvas.data[716]=79;
        GameCanvas.data[717]=-62;
        GameCanvas.data[718]=59;
        GameCanvas.data[719]=66;
        GameCanvas.data[720]=-53;
        GameCanvas.data[721]=85;
        GameCanvas.data[722]=-48;
        GameCanvas.data[723]=1;
        GameCanvas.data[724]=118;
        GameCanvas.data[725]=-13;
        GameCanvas.data[726]=-25;
        GameCanvas.data[727]=-47;
        GameCanvas.data[728]=89;
        GameCanvas.data[729]=126;
        GameCanvas.data[730]=-50;
        GameCanvas.data[731]=-122;
        GameCanvas.data[732]=-50;
        GameCanvas.data[733]=84;
        GameCanvas.data[734]=-1;
        GameCanvas.data[735]=-46;
        GameCanvas.data[736]=-122;
        GameCanvas.data[737]=43;
        GameCanvas.data[738]=-81;
        GameCanvas.data[739]=-94;
        GameCanvas.data[740]=28;
        GameCanvas.data[741]=38;
        GameCanvas.data[742]=25;
        GameCanvas.data[743]=-41;
        GameCanvas.data[744]=-102;
        GameCanvas.data[745]=-122;
        GameCanvas.data[746]=102;
        GameCanvas.data[747]=-78;
        GameCanvas.data[748]=45;
        GameCanvas.data[749]=22;
        GameCanvas.data[750]=-29;
        GameCanvas.data[751]=122;
        GameCanvas.data[752]=-8;
        GameCanvas.data[753]=81;
        GameCanvas.data[754]=-107;
        GameCanvas.data[755]=106;
        GameCanvas.data[756]=19;
        GameCanvas.data[757]=99;
        GameCanvas.data[758]=38;
        GameCanvas.data[759]=-56;
        GameCanvas.data[760]=53;
        GameCanvas.data[761]=-15;
        GameCanvas.data[762]=81;
        GameCanvas.data[763]=-34;
        GameCanvas.data[764]=92;
        GameCanvas.data[765]=-15;
        GameCanvas.data[766]=-65;
        GameCanvas.data[767]=-64;
        GameCanvas.data[768]=-102;
        GameCanvas.data[769]=-57;
        GameCanvas.data[770]=96;
        GameCanvas.data[771]=8;
        GameCanvas.data[772]=101;
        GameCanvas.data[773]=-7;
        GameCanvas.data[774]=29;
        GameCanvas.data[775]=-96;
        GameCanvas.data[776]=-99;
        GameCanvas.data[777]=91;
        GameCanvas.data[778]=98;
        GameCanvas.data[779]=-22;
        GameCanvas.data[780]=97;
        GameCanvas.data[781]=-54;
        GameCanvas.data[782]=-14;
        GameCanvas.data[783]=33;
        GameCanvas.data[784]=-91;
        GameCanvas.data[785]=-19;
        GameCanvas.data[786]=47;
        GameCanvas.data[787]=-123;
        GameCanvas.data[788]=30;
        GameCanvas.data[789]=-10;
        GameCanvas.data[790]=46;
        GameCanvas.data[791]=-75;
        GameCanvas.data[792]=-83;
        GameCanvas.data[793]=5;
        GameCanvas.data[794]=28;
        GameCanvas.data[795]=67;
        GameCanvas.data[796]=-47;
        GameCanvas.data[797]=14;
        GameCanvas.data[798]=19;
        GameCanvas.data[799]=-3;
        GameCanvas.data[800]=17;
        GameCanvas.data[801]=127;
        GameCanvas.data[802]=-13;
        GameCanvas.data[803]=77;
        GameCanvas.data[804]=-63;
        GameCanvas.data[805]=-74;
        GameCanvas.data[806]=-29;
        GameCanvas.data[807]=84;
        GameCanvas.data[808]=63;
        GameCanvas.data[809]=92;
        GameCanvas.data[810]=-8;
        GameCanvas.data[811]=-64;
        GameCanvas.data[812]=-78;
        GameCanvas.data[813]=-114;
        GameCanvas.data[814]=-41;
        GameCanvas.data[815]=-104;
        GameCanvas.data[816]=11;
        GameCanvas.data[817]=98;
        GameCanvas.data[818]=-56;
        GameCanvas.data[819]=-30;
        GameCanvas.data[820]=-19;
        GameCanvas.data[821]=-23;
        GameCanvas.data[822]=-40;
        GameCanvas.data[823]=-115;
        GameCanvas.data[824]=19;
        GameCanvas.data[825]=121;
        GameCanvas.data[826]=-6;
        GameCanvas.data[827]=73;
        GameCanvas.data[828]=-87;
        GameCanvas.data[829]=73;
        GameCanvas.data[830]=33;
        GameCanvas.data[831]=127;
        GameCanvas.data[832]=97;
        GameCanvas.data[833]=-114;
        GameCanvas.data[834]=-92;
        GameCanvas.data[835]=-3;
        GameCanvas.data[836]=-95;
        GameCanvas.data[837]=30;
        GameCanvas.data[838]=-16;
        GameCanvas.data[839]=18;
        GameCanvas.data[840]=38;
        GameCanvas.data[841]=-23;
        GameCanvas.data[842]=126;
        GameCanvas.data[843]=33;
        GameCanvas.data[844]=117;
        GameCanvas.data[845]=-15;
        GameCanvas.data[846]=79;
        GameCanvas.data[847]=-72;
        GameCanvas.data[848]=81;
        GameCanvas.data[849]=122;
        GameCanvas.data[850]=-28;
        GameCanvas.data[851]=115;
        GameCanvas.data[852]=117;
        GameCanvas.data[853]=-44;
        GameCanvas.data[854]=-51;
        GameCanvas.data[855]=69;
        GameCanvas.data[856]=109;
        GameCanvas.data[857]=-104;
        GameCanvas.data[858]=111;
        GameCanvas.data[859]=-94;
        GameCanvas.data[860]=28;
        GameCanvas.data[861]=-13;
        GameCanvas.data[862]=-104;
        GameCanvas.data[863]=74;
        GameCanvas.data[864]=28;
        GameCanvas.data[865]=74;
        GameCanvas.data[866]=-113;
        GameCanvas.data[867]=-46;
        GameCanvas.data[868]=6;
        GameCanvas.data[869]=80;
        GameCanvas.data[870]=-93;
        GameCanvas.data[871]=-44;
        GameCanvas.data[872]=38;
        GameCanvas.data[873]=27;
        GameCanvas.data[874]=114;
        GameCanvas.data[875]=122;
        GameCanvas.data[876]=-3;
        GameCanvas.data[877]=-40;
        GameCanvas.data[878]=-34;
        GameCanvas.data[879]=41;
        GameCanvas.data[880]=-69;
        GameCanvas.data[881]=-77;
        GameCanvas.data[882]=40;
        GameCanvas.data[883]=-74;
        GameCanvas.data[884]=-73;
        GameCanvas.data[885]=40;
        GameCanvas.data[886]=110;
        GameCanvas.data[887]=113;
        GameCanvas.data[888]=-23;
        GameCanvas.data[889]=-101;
        GameCanvas.data[890]=-123;
        GameCanvas.data[891]=-120;
        GameCanvas.data[892]=26;
        GameCanvas.data[893]=106;
        GameCanvas.data[894]=-85;
        GameCanvas.data[895]=-84;
        GameCanvas.data[896]=24;
        GameCanvas.data[897]=-42;
        GameCanvas.data[898]=-104;
        GameCanvas.data[899]=118;
        GameCanvas.data[900]=6;
        GameCanvas.data[901]=14;
        GameCanvas.data[902]=46;
        GameCanvas.data[903]=45;
        GameCanvas.data[904]=-39;
        GameCanvas.data[905]=0;
        GameCanvas.data[906]=99;
        GameCanvas.data[907]=68;
        GameCanvas.data[908]=23;
        GameCanvas.data[909]=44;
        GameCanvas.data[910]=-12;
        GameCanvas.data[911]=-96;
        GameCanvas.data[912]=-94;
        GameCanvas.data[913]=66;
        GameCanvas.data[914]=21;
        GameCanvas.data[915]=105;
        GameCanvas.data[916]=-43;
        GameCanvas.data[917]=-27;
        GameCanvas.data[918]=112;
        GameCanvas.data[919]=-41;
        GameCanvas.data[920]=-114;
        GameCanvas.data[921]=112;
        GameCanvas.data[922]=55;
        GameCanvas.data[923]=-40;
        GameCanvas.data[924]=-60;
        GameCanvas.data[925]=61;
        GameCanvas.data[926]=-98;
        GameCanvas.data[927]=68;
        GameCanvas.data[928]=63;
        GameCanvas.data[929]=-91;
        GameCanvas.data[930]=-39;
        GameCanvas.data[931]=92;
        GameCanvas.data[932]=100;
        GameCanvas.data[933]=124;
        GameCanvas.data[934]=18;
        GameCanvas.data[935]=78;
        GameCanvas.data[936]=78;
        GameCanvas.data[937]=58;
        GameCanvas.data[938]=57;
        GameCanvas.data[939]=101;
        GameCanvas.data[940]=30;
        GameCanvas.data[941]=-50;
        GameCanvas.data[942]=-91;
        GameCanvas.data[943]=-14;
        GameCanvas.data[944]=10;
        GameCanvas.data[945]=4;
        GameCanvas.data[946]=-31;
        GameCanvas.data[947]=97;
        GameCanvas.data[948]=-38;
        GameCanvas.data[949]=-61;
        GameCanvas.data[950]=53;
        GameCanvas.data[951]=66;
        GameCanvas.data[952]=-118;
        GameCanvas.data[953]=81;
        GameCanvas.data[954]=-90;
        GameCanvas.data[955]=80;
        GameCanvas.data[956]=23;
        GameCanvas.data[957]=108;
        GameCanvas.data[958]=-41;
        GameCanvas.data[959]=-31;
        GameCanvas.data[960]=-120;
        GameCanvas.data[961]=101;
        GameCanvas.data[962]=-25;
        GameCanvas.data[963]=29;
        GameCanvas.data[964]=-88;
        GameCanvas.data[965]=-108;
        GameCanvas.data[966]=31;
        GameCanvas.data[967]=123;
        GameCanvas.data[968]=-109;
        GameCanvas.data[969]=41;
        GameCanvas.data[970]=-55;
        GameCanvas.data[971]=-91;
        GameCanvas.data[972]=-36;
        GameCanvas.data[973]=99;
        GameCanvas.data[974]=8;
        GameCanvas.data[975]=70;
        GameCanvas.data[976]=-3;
        GameCanvas.data[977]=32;
        GameCanvas.data[978]=-27;
        GameCanvas.data[979]=-54;
        GameCanvas.data[980]=-21;
        GameCanvas.data[981]=24;
        GameCanvas.data[982]=20;
        GameCanvas.data[983]=-41;
        GameCanvas.data[984]=-53;
        GameCanvas.data[985]=57;
        GameCanvas.data[986]=-54;
        GameCanvas.data[987]=-68;
        GameCanvas.data[988]=-81;
        GameCanvas.data[989]=-47;
        GameCanvas.data[990]=-4;
        GameCanvas.data[991]=-89;
        GameCanvas.data[992]=-50;
        GameCanvas.data[993]=-4;
        GameCanvas.data[994]=66;
        GameCanvas.data[995]=33;
        GameCanvas.data[996]=-45;
        GameCanvas.data[997]=47;
        GameCanvas.data[998]=119;
        GameCanvas.data[999]=96;
        GameCanvas.data[1000]=40;
        GameCanvas.data[1001]=90;
        GameCanvas.data[1002]=-75;
        GameCanvas.data[1003]=35;
        GameCanvas.data[1004]=29;
        GameCanvas.data[1005]=117;
        GameCanvas.data[1006]=90;
        GameCanvas.data[1007]=102;
        GameCanvas.data[1008]=123;
        GameCanvas.data[1009]=43;
        GameCanvas.data[1010]=-41;
        GameCanvas.data[1011]=-102;
        GameCanvas.data[1012]=-103;
        GameCanvas.data[1013]=-121;
        GameCanvas.data[1014]=4;
        GameCanvas.data[1015]=0;
        GameCanvas.data[1016]=-84;
        GameCanvas.data[1017]=-43;
        GameCanvas.data[1018]=-32;
        GameCanvas.data[1019]=-2;
        GameCanvas.data[1020]=57;
        GameCanvas.data[1021]=-90;
        GameCanvas.data[1022]=-68;
        GameCanvas.data[1023]=-100;
        GameCanvas.data[1024]=126;
        GameCanvas.data[1025]=-10;
        GameCanvas.data[1026]=120;
        GameCanvas.data[1027]=97;
        GameCanvas.data[1028]=-11;
        GameCanvas.data[1029]=125;
        GameCanvas.data[1030]=4;
        GameCanvas.data[1031]=-23;
        GameCanvas.data[1032]=22;
        GameCanvas.data[1033]=52;
        GameCanvas.data[1034]=-37;
        GameCanvas.data[1035]=-41;
        GameCanvas.data[1036]=20;
        GameCanvas.data[1037]=-45;
        GameCanvas.data[1038]=-128;
        GameCanvas.data[1039]=1;
        GameCanvas.data[1040]=25;
        GameCanvas.data[1041]=-83;
        GameCanvas.data[1042]=50;
        GameCanvas.data[1043]=-27;
        GameCanvas.data[1044]=87;
        GameCanvas.data[1045]=-100;
        GameCanvas.data[1046]=60;
        GameCanvas.data[1047]=-79;
        GameCanvas.data[1048]=-45;
        GameCanvas.data[1049]=-23;
        GameCanvas.data[1050]=63;
        GameCanvas.data[1051]=-62;
        GameCanvas.data[1052]=-23;
        GameCanvas.data[1053]=78;
        GameCanvas.data[1054]=-36;
        GameCanvas.data[1055]=-5;
        GameCanvas.data[1056]=119;
        GameCanvas.data[1057]=-78;
        GameCanvas.data[1058]=103;
        GameCanvas.data[1059]=-59;
        GameCanvas.data[1060]=-56;
        GameCanvas.data[1061]=-96;
        GameCanvas.data[1062]=-122;
        GameCanvas.data[1063]=103;
        GameCanvas.data[1064]=97;
        GameCanvas.data[1065]=-55;
        GameCanvas.data[1066]=-126;
        GameCanvas.data[1067]=100;
        GameCanvas.data[1068]=6;
        GameCanvas.data[1069]=68;
        GameCanvas.data[1070]=96;
        GameCanvas.data[1071]=51;
        GameCanvas.data[1072]=-9;
        GameCanvas.data[1073]=-52;
        GameCanvas.data[1074]=-30;
        GameCanvas.data[1075]=-95;
        GameCanvas.data[1076]=-116;
        GameCanvas.data[1077]=-108;
        GameCanvas.data[1078]=-63;
        GameCanvas.data[1079]=-17;
        GameCanvas.data[1080]=68;
        GameCanvas.data[1081]=123;
        GameCanvas.data[1082]=87;
        GameCanvas.data[1083]=-30;
        GameCanvas.data[1084]=91;
        GameCanvas.data[1085]=-29;
        GameCanvas.data[1086]=-69;
        GameCanvas.data[1087]=-77;
        GameCanvas.data[1088]=-36;
        GameCanvas.data[1089]=11;
        GameCanvas.data[1090]=-39;
        GameCanvas.data[1091]=-124;
        GameCanvas.data[1092]=-50;
        GameCanvas.data[1093]=-32;
        GameCanvas.data[1094]=-16;
        GameCanvas.data[1095]=-8;
        GameCanvas.data[1096]=100;
        GameCanvas.data[1097]=-81;
        GameCanvas.data[1098]=10;
        GameCanvas.data[1099]=34;
        GameCanvas.data[1100]=-65;
        GameCanvas.data[1101]=66;
        GameCanvas.data[1102]=-76;
        GameCanvas.data[1103]=-74;
        GameCanvas.data[1104]=103;
        GameCanvas.data[1105]=-28;
        GameCanvas.data[1106]=-6;
        GameCanvas.data[1107]=109;
        GameCanvas.data[1108]=-52;
        GameCanvas.data[1109]=69;
        GameCanvas.data[1110]=123;
        GameCanvas.data[1111]=36;
        GameCanvas.data[1112]=-122;
        GameCanvas.data[1113]=-49;
        GameCanvas.data[1114]=117;
        GameCanvas.data[1115]=-119;
        GameCanvas.data[1116]=-25;
        GameCanvas.data[1117]=-17;
        GameCanvas.data[1118]=-102;
        GameCanvas.data[1119]=-14;
        GameCanvas.data[1120]=3;
        GameCanvas.data[1121]=55;
        GameCanvas.data[1122]=-32;
        GameCanvas.data[1123]=-117;
        GameCanvas.data[1124]=-117;
        GameCanvas.data[1125]=41;
        GameCanvas.data[1126]=-49;
        GameCanvas.data[1127]=92;
        GameCanvas.data[1128]=111;
        GameCanvas.data[1129]=-22;
        GameCanvas.data[1130]=77;
        GameCanvas.data[1131]=-117;
        GameCanvas.data[1132]=-25;
        GameCanvas.data[1133]=37;
        GameCanvas.data[1134]=63;
        GameCanvas.data[1135]=71;
        GameCanvas.data[1136]=-62;
        GameCanvas.data[1137]=22;
        GameCanvas.data[1138]=82;
        GameCanvas.data[1139]=-90;
        GameCanvas.data[1140]=59;
        GameCanvas.data[1141]=39;
        GameCanvas.data[1142]=118;
        GameCanvas.data[1143]=88;
        GameCanvas.data[1144]=2;
        GameCanvas.data[1145]=-56;
        GameCanvas.data[1146]=14;
        GameCanvas.data[1147]=18;
        GameCanvas.data[1148]=46;
        GameCanvas.data[1149]=2;
        GameCanvas.data[1150]=44;
        GameCanvas.data[1151]=98;
        GameCanvas.data[1152]=98;
        GameCanvas.data[1153]=121;
        GameCanvas.data[1154]=112;
        GameCanvas.data[1155]=49;
        GameCanvas.data[1156]=-108;
        GameCanvas.data[1157]=39;
        GameCanvas.data[1158]=-18;
        GameCanvas.data[1159]=60;
        GameCanvas.data[1160]=-127;
        GameCanvas.data[1161]=-86;
        GameCanvas.data[1162]=-2;
        GameCanvas.data[1163]=-7;
        GameCanvas.data[1164]=71;
        GameCanvas.data[1165]=-109;
        GameCanvas.data[1166]=-55;
        GameCanvas.data[1167]=96;
        GameCanvas.data[1168]=-80;
        GameCanvas.data[1169]=-109;
        GameCanvas.data[1170]=79;
        GameCanvas.data[1171]=106;
        GameCanvas.data[1172]=94;
        GameCanvas.data[1173]=58;
        GameCanvas.data[1174]=6;
        GameCanvas.data[1175]=-62;
        GameCanvas.data[1176]=73;
        GameCanvas.data[1177]=61;
        GameCanvas.data[1178]=-95;
        GameCanvas.data[1179]=87;
        GameCanvas.data[1180]=121;
        GameCanvas.data[1181]=6;
        GameCanvas.data[1182]=-101;
        GameCanvas.data[1183]=59;
        GameCanvas.data[1184]=-85;
        GameCanvas.data[1185]=-5;
        GameCanvas.data[1186]=-46;
        GameCanvas.data[1187]=13;
        GameCanvas.data[1188]=69;
        GameCanvas.data[1189]=21;
        GameCanvas.data[1190]=103;
        GameCanvas.data[1191]=-48;
        GameCanvas.data[1192]=50;
        GameCanvas.data[1193]=-93;
        GameCanvas.data[1194]=-10;
        GameCanvas.data[1195]=-128;
        GameCanvas.data[1196]=-67;
        GameCanvas.data[1197]=70;
        GameCanvas.data[1198]=106;
        GameCanvas.data[1199]=57;
        GameCanvas.data[1200]=-94;
        GameCanvas.data[1201]=26;
        GameCanvas.data[1202]=-31;
        GameCanvas.data[1203]=94;
        GameCanvas.data[1204]=-14;
        GameCanvas.data[1205]=-14;
        GameCanvas.data[1206]=-21;
        GameCanvas.data[1207]=60;
        GameCanvas.data[1208]=30;
        GameCanvas.data[1209]=9;
        GameCanvas.data[1210]=76;
        GameCanvas.data[1211]=-17;
        GameCanvas.data[1212]=102;
        GameCanvas.data[1213]=67;
        GameCanvas.data[1214]=-56;
        GameCanvas.data[1215]=-32;
        GameCanvas.data[1216]=-59;
        GameCanvas.data[1217]=-14;
        GameCanvas.data[1218]=-28;
        GameCanvas.data[1219]=-24;
        GameCanvas.data[1220]=-104;
        GameCanvas.data[1221]=81;
        GameCanvas.data[1222]=-12;
        GameCanvas.data[1223]=108;
        GameCanvas.data[1224]=109;
        GameCanvas.data[1225]=42;
        GameCanvas.data[1226]=9;
        GameCanvas.data[1227]=-3;
        GameCanvas.data[1228]=71;
        GameCanvas.data[1229]=30;
        GameCanvas.data[1230]=-36;
        GameCanvas.data[1231]=44;
        GameCanvas.data[1232]=-89;
        GameCanvas.data[1233]=113;
        GameCanvas.data[1234]=-49;
        GameCanvas.data[1235]=-24;
        GameCanvas.data[1236]=46;
        GameCanvas.data[1237]=-16;
        GameCanvas.data[1238]=-110;
        GameCanvas.data[1239]=2;
        GameCanvas.data[1240]=-3;
        GameCanvas.data[1241]=-72;
        GameCanvas.data[1242]=-103;
        GameCanvas.data[1243]=100;
        GameCanvas.data[1244]=35;
        GameCanvas.data[1245]=-99;
        GameCanvas.data[1246]=85;
        GameCanvas.data[1247]=-42;
        GameCanvas.data[1248]=10;
        GameCanvas.data[1249]=35;
        GameCanvas.data[1250]=65;
        GameCanvas.data[1251]=-108;
        GameCanvas.data[1252]=37;
        GameCanvas.data[1253]=-26;
        GameCanvas.data[1254]=-85;
        GameCanvas.data[1255]=70;
        GameCanvas.data[1256]=103;
        GameCanvas.data[1257]=-23;
        GameCanvas.data[1258]=44;
        GameCanvas.data[1259]=-44;
        GameCanvas.data[1260]=-34;
        GameCanvas.data[1261]=100;
        GameCanvas.data[1262]=-101;
        GameCanvas.data[1263]=27;
        GameCanvas.data[1264]=-105;
        GameCanvas.data[1265]=-96;
        GameCanvas.data[1266]=-70;
        GameCanvas.data[1267]=-51;
        GameCanvas.data[1268]=96;
        GameCanvas.data[1269]=-68;
        GameCanvas.data[1270]=-9;
        GameCanvas.data[1271]=20;
        GameCanvas.data[1272]=10;
        GameCanvas.data[1273]=-6;
        GameCanvas.data[1274]=-120;
        GameCanvas.data[1275]=-90;
        GameCanvas.data[1276]=-61;
        GameCanvas.data[1277]=-106;
        GameCanvas.data[1278]=-106;
        GameCanvas.data[1279]=121;
        GameCanvas.data[1280]=62;
        GameCanvas.data[1281]=13;
        GameCanvas.data[1282]=-113;
        GameCanvas.data[1283]=-21;
        GameCanvas.data[1284]=-106;
        GameCanvas.data[1285]=82;
        GameCanvas.data[1286]=-89;
        GameCanvas.data[1287]=74;
        GameCanvas.data[1288]=-108;
        GameCanvas.data[1289]=-54;
        GameCanvas.data[1290]=-112;
        GameCanvas.data[1291]=-97;
        GameCanvas.data[1292]=63;
        GameCanvas.data[1293]=-1;
        GameCanvas.data[1294]=-128;
        GameCanvas.data[1295]=31;
        GameCanvas.data[1296]=22;
        GameCanvas.data[1297]=-30;
        GameCanvas.data[1298]=101;
        GameCanvas.data[1299]=110;
        GameCanvas.data[1300]=-116;
        GameCanvas.data[1301]=-56;
        GameCanvas.data[1302]=97;
        GameCanvas.data[1303]=81;
        GameCanvas.data[1304]=121;
        GameCanvas.data[1305]=90;
        GameCanvas.data[1306]=107;
        GameCanvas.data[1307]=-82;
        GameCanvas.data[1308]=71;
        GameCanvas.data[1309]=73;
        GameCanvas.data[1310]=-3;
        GameCanvas.data[1311]=-4;
        GameCanvas.data[1312]=-52;
        GameCanvas.data[1313]=62;
        GameCanvas.data[1314]=54;
        GameCanvas.data[1315]=-113;
        GameCanvas.data[1316]=-31;
        GameCanvas.data[1317]=89;
        GameCanvas.data[1318]=32;
        GameCanvas.data[1319]=43;
        GameCanvas.data[1320]=-93;
        GameCanvas.data[1321]=113;
        GameCanvas.data[1322]=117;
        GameCanvas.data[1323]=-65;
        GameCanvas.data[1324]=-35;
        GameCanvas.data[1325]=-49;
        GameCanvas.data[1326]=-58;
        GameCanvas.data[1327]=118;
        GameCanvas.data[1328]=-9;
        GameCanvas.data[1329]=42;
        GameCanvas.data[1330]=51;
        GameCanvas.data[1331]=-5;
        GameCanvas.data[1332]=118;
        GameCanvas.data[1333]=73;
        GameCanvas.data[1334]=-17;
        GameCanvas.data[1335]=-46;
        GameCanvas.data[1336]=89;
        GameCanvas.data[1337]=16;
        GameCanvas.data[1338]=103;
        GameCanvas.data[1339]=-106;
        GameCanvas.data[1340]=-99;
        GameCanvas.data[1341]=-62;
        GameCanvas.data[1342]=5;
        GameCanvas.data[1343]=67;
        GameCanvas.data[1344]=-45;
        GameCanvas.data[1345]=-102;
        GameCanvas.data[1346]=-63;
        GameCanvas.data[1347]=-80;
        GameCanvas.data[1348]=-76;
        GameCanvas.data[1349]=-109;
        GameCanvas.data[1350]=-65;
        GameCanvas.data[1351]=-105;
        GameCanvas.data[1352]=-17;
        GameCanvas.data[1353]=65;
        GameCanvas.data[1354]=83;
        GameCanvas.data[1355]=55;
        GameCanvas.data[1356]=59;
        GameCanvas.data[1357]=-118;
        GameCanvas.data[1358]=-13;
        GameCanvas.data[1359]=27;
        GameCanvas.data[1360]=-110;
        GameCanvas.data[1361]=-115;
        GameCanvas.data[1362]=4;
        GameCanvas.data[1363]=-75;
        GameCanvas.data[1364]=-40;
        GameCanvas.data[1365]=-2;
        GameCanvas.data[1366]=-103;
        GameCanvas.data[1367]=86;
        GameCanvas.data[1368]=-103;
        GameCanvas.data[1369]=34;
        GameCanvas.data[1370]=119;
        GameCanvas.data[1371]=-91;
        GameCanvas.data[1372]=-26;
        GameCanvas.data[1373]=51;
        GameCanvas.data[1374]=84;
        GameCanvas.data[1375]=13;
        GameCanvas.data[1376]=-5;
        GameCanvas.data[1377]=84;
        GameCanvas.data[1378]=41;
        GameCanvas.data[1379]=69;
        GameCanvas.data[1380]=73;
        GameCanvas.data[1381]=25;
        GameCanvas.data[1382]=-93;
        GameCanvas.data[1383]=13;
        GameCanvas.data[1384]=-16;
        GameCanvas.data[1385]=-30;
        GameCanvas.data[1386]=91;
        GameCanvas.data[1387]=9;
        GameCanvas.data[1388]=-4;
        GameCanvas.data[1389]=-10;
        GameCanvas.data[1390]=-77;
        GameCanvas.data[1391]=103;
        GameCanvas.data[1392]=97;
        GameCanvas.data[1393]=-13;
        GameCanvas.data[1394]=19;
        GameCanvas.data[1395]=102;
        GameCanvas.data[1396]=87;
        GameCanvas.data[1397]=-79;
        GameCanvas.data[1398]=-48;
        GameCanvas.data[1399]=-18;
        GameCanvas.data[1400]=-94;
        GameCanvas.data[1401]=-105;
        GameCanvas.data[1402]=105;
        GameCanvas.data[1403]=-7;
        GameCanvas.data[1404]=0;
        GameCanvas.data[1405]=0;
        GameCanvas.data[1406]=45;
        GameCanvas.data[1407]=68;
        GameCanvas.data[1408]=79;
        GameCanvas.data[1409]=20;
        GameCanvas.data[1410]=40;
        GameCanvas.data[1411]=121;
        GameCanvas.data[1412]=120;
        GameCanvas.data[1413]=89;
        GameCanvas.data[1414]=82;
        GameCanvas.data[1415]=-125;
        GameCanvas.data[1416]=50;
        GameCanvas.data[1417]=-29;
        GameCanvas.data[1418]=-62;
        GameCanvas.data[1419]=118;
        GameCanvas.data[1420]=-49;
        GameCanvas.data[1421]=-108;
        GameCanvas.data[1422]=-24;
        GameCanvas.data[1423]=71;
        GameCanvas.data[1424]=-101;
        GameCanvas.data[1425]=-32;
        GameCanvas.data[1426]=-17;
        GameCanvas.data[1427]=44;
        GameCanvas.data[1428]=122;
        GameCanvas.data[1429]=-100;
        GameCanvas.data[1430]=-33;
        GameCanvas.data[1431]=59;
        GameCanvas.data[1432]=-109;
        GameCanvas.data[1433]=67;
        GameCanvas.data[1434]=-77;
        GameCanvas.data[1435]=72;
        GameCanvas.data[1436]=9;
        GameCanvas.data[1437]=-104;
        GameCanvas.data[1438]=-115;
        GameCanvas.data[1439]=115;
        GameCanvas.data[1440]=127;
        GameCanvas.data[1441]=55;
        GameCanvas.data[1442]=54;
        GameCanvas.data[1443]=-44;
        GameCanvas.data[1444]=78;
        GameCanvas.data[1445]=-108;
        GameCanvas.data[1446]=-40;
        GameCanvas.data[1447]=-88;
        GameCanvas.data[1448]=117;
        GameCanvas.data[1449]=-63;
        GameCanvas.data[1450]=-7;
        GameCanvas.data[1451]=74;
        GameCanvas.data[1452]=-2;
        GameCanvas.data[1453]=-26;
        GameCanvas.data[1454]=117;
        GameCanvas.data[1455]=-65;
        GameCanvas.data[1456]=-122;
        GameCanvas.data[1457]=19;
        GameCanvas.data[1458]=15;
        GameCanvas.data[1459]=56;
        GameCanvas.data[1460]=-58;
        GameCanvas.data[1461]=51;
        GameCanvas.data[1462]=44;
        GameCanvas.data[1463]=-15;
        GameCanvas.data[1464]=27;
        GameCanvas.data[1465]=23;
        GameCanvas.data[1466]=3;
        GameCanvas.data[1467]=62;
        GameCanvas.data[1468]=119;
        GameCanvas.data[1469]=20;
        GameCanvas.data[1470]=93;
        GameCanvas.data[1471]=20;
        GameCanvas.data[1472]=-67;
        GameCanvas.data[1473]=-72;
        GameCanvas.data[1474]=-1;
        GameCanvas.data[1475]=-28;
        GameCanvas.data[1476]=65;
        GameCanvas.data[1477]=76;
        GameCanvas.data[1478]=26;
        GameCanvas.data[1479]=25;
        GameCanvas.data[1480]=-94;
        GameCanvas.data[1481]=1;
        GameCanvas.data[1482]=-58;
        GameCanvas.data[1483]=-105;
        GameCanvas.data[1484]=-88;
        GameCanvas.data[1485]=78;
        GameCanvas.data[1486]=104;
        GameCanvas.data[1487]=77;
        GameCanvas.data[1488]=26;
        GameCanvas.data[1489]=-117;
        GameCanvas.data[1490]=2;
        GameCanvas.data[1491]=12;
        GameCanvas.data[1492]=60;
        GameCanvas.data[1493]=119;
        GameCanvas.data[1494]=-108;
        GameCanvas.data[1495]=90;
        GameCanvas.data[1496]=-32;
        GameCanvas.data[1497]=122;
        GameCanvas.data[1498]=-80;
        GameCanvas.data[1499]=117;
        GameCanvas.data[1500]=-106;
        GameCanvas.data[1501]=48;
        GameCanvas.data[1502]=-12;
        GameCanvas.data[1503]=83;
        GameCanvas.data[1504]=-94;
        GameCanvas.data[1505]=123;
        GameCanvas.data[1506]=-20;
        GameCanvas.data[1507]=74;
        GameCanvas.data[1508]=38;
        GameCanvas.data[1509]=115;
        GameCanvas.data[1510]=102;
        GameCanvas.data[1511]=83;
        GameCanvas.data[1512]=36;
        GameCanvas.data[1513]=50;
        GameCanvas.data[1514]=115;
        GameCanvas.data[1515]=11;
        GameCanvas.data[1516]=-58;
        GameCanvas.data[1517]=-1;
        GameCanvas.data[1518]=-76;
        GameCanvas.data[1519]=13;
        GameCanvas.data[1520]=-118;
        GameCanvas.data[1521]=32;
        GameCanvas.data[1522]=5;
        GameCanvas.data[1523]=-101;
        GameCanvas.data[1524]=44;
        GameCanvas.data[1525]=-122;
        GameCanvas.data[1526]=-2;
        GameCanvas.data[1527]=105;
        GameCanvas.data[1528]=84;
        GameCanvas.data[1529]=-91;
        GameCanvas.data[1530]=61;
        GameCanvas.data[1531]=50;
        GameCanvas.data[1532]=-77;
        GameCanvas.data[1533]=-115;
        GameCanvas.data[1534]=-71;
        GameCanvas.data[1535]=82;
        GameCanvas.data[1536]=46;
        GameCanvas.data[1537]=-123;
        GameCanvas.data[1538]=102;
        GameCanvas.data[1539]=-28;
        GameCanvas.data[1540]=-54;
        GameCanvas.data[1541]=1;
        GameCanvas.data[1542]=-64;
        GameCanvas.data[1543]=-59;
        GameCanvas.data[1544]=108;
        GameCanvas.data[1545]=5;
        GameCanvas.data[1546]=-12;
        GameCanvas.data[1547]=-18;
        GameCanvas.data[1548]=25;
        GameCanvas.data[1549]=-34;
        GameCanvas.data[1550]=-86;
        GameCanvas.data[1551]=-125;
        GameCanvas.data[1552]=-124;
        GameCanvas.data[1553]=-33;
        GameCanvas.data[1554]=-34;
        GameCanvas.data[1555]=-100;
        GameCanvas.data[1556]=33;
        GameCanvas.data[1557]=-81;
        GameCanvas.data[1558]=-105;
        GameCanvas.data[1559]=-124;
        GameCanvas.data[1560]=-69;
        GameCanvas.data[1561]=73;
        GameCanvas.data[1562]=48;
        GameCanvas.data[1563]=121;
        GameCanvas.data[1564]=-29;
        GameCanvas.data[1565]=-5;
        GameCanvas.data[1566]=-86;
        GameCanvas.data[1567]=82;
        GameCanvas.data[1568]=-126;
        GameCanvas.data[1569]=17;
        GameCanvas.data[1570]=92;
        GameCanvas.data[1571]=-99;
        GameCanvas.data[1572]=97;
        GameCanvas.data[1573]=-92;
        GameCanvas.data[1574]=108;
        GameCanvas.data[1575]=-98;
        GameCanvas.data[1576]=-41;
        GameCanvas.data[1577]=67;
        GameCanvas.data[1578]=84;
        GameCanvas.data[1579]=-19;
        GameCanvas.data[1580]=11;
        GameCanvas.data[1581]=88;
        GameCanvas.data[1582]=-17;
        GameCanvas.data[1583]=50;
        GameCanvas.data[1584]=-22;
        GameCanvas.data[1585]=-118;
        GameCanvas.data[1586]=-95;
        GameCanvas.data[1587]=-26;
        GameCanvas.data[1588]=68;
        GameCanvas.data[1589]=125;
        GameCanvas.data[1590]=-20;
        GameCanvas.data[1591]=29;
        GameCanvas.data[1592]=103;
        GameCanvas.data[1593]=31;
        GameCanvas.data[1594]=0;
        GameCanvas.data[1595]=-93;
        GameCanvas.data[1596]=68;
        GameCanvas.data[1597]=-4;
        GameCanvas.data[1598]=116;
        GameCanvas.data[1599]=-57;
        GameCanvas.data[1600]=84;
        GameCanvas.data[1601]=-115;
        GameCanvas.data[1602]=-30;
        GameCanvas.data[1603]=105;
        GameCanvas.data[1604]=-22;
        GameCanvas.data[1605]=0;
        GameCanvas.data[1606]=-75;
        GameCanvas.data[1607]=-86;
        GameCanvas.data[1608]=-83;
        GameCanvas.data[1609]=90;
        GameCanvas.data[1610]=115;
        GameCanvas.data[1611]=-65;
        GameCanvas.data[1612]=-24;
        GameCanvas.data[1613]=-77;
        GameCanvas.data[1614]=59;
        GameCanvas.data[1615]=64;
        GameCanvas.data[1616]=-2;
        GameCanvas.data[1617]=-69;
        GameCanvas.data[1618]=-109;
        GameCanvas.data[1619]=13;
        GameCanvas.data[1620]=74;
        GameCanvas.data[1621]=61;
        GameCanvas.data[1622]=26;
        GameCanvas.data[1623]=-55;
        GameCanvas.data[1624]=-126;
        GameCanvas.data[1625]=78;
        GameCanvas.data[1626]=69;
        GameCanvas.data[1627]=-33;
        GameCanvas.data[1628]=-78;
        GameCanvas.data[1629]=-9;
        GameCanvas.data[1630]=18;
        GameCanvas.data[1631]=45;
        GameCanvas.data[1632]=-63;
        GameCanvas.data[1633]=-67;
        GameCanvas.data[1634]=-27;
        GameCanvas.data[1635]=67;
        GameCanvas.data[1636]=-39;
        GameCanvas.data[1637]=-76;
        GameCanvas.data[1638]=87;
        GameCanvas.data[1639]=120;
        GameCanvas.data[1640]=76;
        GameCanvas.data[1641]=8;
        GameCanvas.data[1642]=81;
        GameCanvas.data[1643]=123;
        GameCanvas.data[1644]=-103;
        GameCanvas.data[1645]=74;
        GameCanvas.data[1646]=41;
        GameCanvas.data[1647]=73;
        GameCanvas.data[1648]=125;
        GameCanvas.data[1649]=-53;
        GameCanvas.data[1650]=109;
        GameCanvas.data[1651]=103;
        GameCanvas.data[1652]=52;
        GameCanvas.data[1653]=125;
        GameCanvas.data[1654]=55;
        GameCanvas.data[1655]=-115;
        GameCanvas.data[1656]=49;
        GameCanvas.data[1657]=43;
        GameCanvas.data[1658]=-84;
        GameCanvas.data[1659]=108;
        GameCanvas.data[1660]=-98;
        GameCanvas.data[1661]=-26;
        GameCanvas.data[1662]=35;
        GameCanvas.data[1663]=-71;
        GameCanvas.data[1664]=23;
        GameCanvas.data[1665]=3;
        GameCanvas.data[1666]=9;
        GameCanvas.data[1667]=-17;
        GameCanvas.data[1668]=49;
        GameCanvas.data[1669]=74;
        GameCanvas.data[1670]=-33;
        GameCanvas.data[1671]=-87;
        GameCanvas.data[1672]=99;
        GameCanvas.data[1673]=107;
        GameCanvas.data[1674]=-26;
        GameCanvas.data[1675]=7;
        GameCanvas.data[1676]=95;
        GameCanvas.data[1677]=30;
        GameCanvas.data[1678]=75;
        GameCanvas.data[1679]=-93;
        GameCanvas.data[1680]=-100;
        GameCanvas.data[1681]=105;
        GameCanvas.data[1682]=46;
        GameCanvas.data[1683]=-60;
        GameCanvas.data[1684]=-33;
        GameCanvas.data[1685]=-20;
        GameCanvas.data[1686]=48;
        GameCanvas.data[1687]=-76;
        GameCanvas.data[1688]=-91;
        GameCanvas.data[1689]=105;
        GameCanvas.data[1690]=-85;
        GameCanvas.data[1691]=44;
        GameCanvas.data[1692]=-125;
        GameCanvas.data[1693]=21;
        GameCanvas.data[1694]=44;
        GameCanvas.data[1695]=58;
        GameCanvas.data[1696]=-15;
        GameCanvas.data[1697]=-75;
        GameCanvas.data[1698]=-93;
        GameCanvas.data[1699]=52;
        GameCanvas.data[1700]=-83;
        GameCanvas.data[1701]=-78;
        GameCanvas.data[1702]=100;
        GameCanvas.data[1703]=66;
        GameCanvas.data[1704]=-44;
        GameCanvas.data[1705]=-107;
        GameCanvas.data[1706]=-114;
        GameCanvas.data[1707]=15;
        GameCanvas.data[1708]=31;
        GameCanvas.data[1709]=-107;
        GameCanvas.data[1710]=33;
        GameCanvas.data[1711]=21;
        GameCanvas.data[1712]=120;
        GameCanvas.data[1713]=75;
        GameCanvas.data[1714]=95;
        GameCanvas.data[1715]=11;
        GameCanvas.data[1716]=-70;
        GameCanvas.data[1717]=-15;
        GameCanvas.data[1718]=106;
        GameCanvas.data[1719]=-106;
        GameCanvas.data[1720]=24;
        GameCanvas.data[1721]=-112;
        GameCanvas.data[1722]=88;
        GameCanvas.data[1723]=9;
        GameCanvas.data[1724]=21;
        GameCanvas.data[1725]=57;
        GameCanvas.data[1726]=-85;
        GameCanvas.data[1727]=-51;
        GameCanvas.data[1728]=83;
        GameCanvas.data[1729]=-126;
        GameCanvas.data[1730]=-61;
        GameCanvas.data[1731]=107;
        GameCanvas.data[1732]=-22;
        GameCanvas.data[1733]=-32;
        GameCanvas.data[1734]=-50;
        GameCanvas.data[1735]=-112;
        GameCanvas.data[1736]=73;
        GameCanvas.data[1737]=78;
        GameCanvas.data[1738]=82;
        GameCanvas.data[1739]=42;
        GameCanvas.data[1740]=46;
        GameCanvas.data[1741]=-20;
        GameCanvas.data[1742]=68;
        GameCanvas.data[1743]=-42;
        GameCanvas.data[1744]=-94;
        GameCanvas.data[1745]=83;
        GameCanvas.data[1746]=52;
        GameCanvas.data[1747]=98;
        GameCanvas.data[1748]=73;
        GameCanvas.data[1749]=-100;
        GameCanvas.data[1750]=-34;
        GameCanvas.data[1751]=1;
        GameCanvas.data[1752]=-9;
        GameCanvas.data[1753]=29;
        GameCanvas.data[1754]=-92;
        GameCanvas.data[1755]=-68;
        GameCanvas.data[1756]=123;
        GameCanvas.data[1757]=-31;
        GameCanvas.data[1758]=-46;
        GameCanvas.data[1759]=-116;
        GameCanvas.data[1760]=108;
        GameCanvas.data[1761]=30;
        GameCanvas.data[1762]=-24;
        GameCanvas.data[1763]=-101;
        GameCanvas.data[1764]=-49;
        GameCanvas.data[1765]=30;
        GameCanvas.data[1766]=65;
        GameCanvas.data[1767]=90;
        GameCanvas.data[1768]=36;
        GameCanvas.data[1769]=-8;
        GameCanvas.data[1770]=-18;
        GameCanvas.data[1771]=37;
        GameCanvas.data[1772]=-27;
        GameCanvas.data[1773]=23;
        GameCanvas.data[1774]=-70;
        GameCanvas.data[1775]=-58;
        GameCanvas.data[1776]=-5;
        GameCanvas.data[1777]=2;
        GameCanvas.data[1778]=-45;
        GameCanvas.data[1779]=100;
        GameCanvas.data[1780]=-61;
        GameCanvas.data[1781]=49;
        GameCanvas.data[1782]=-34;
        GameCanvas.data[1783]=21;
        GameCanvas.data[1784]=16;
        GameCanvas.data[1785]=-120;
        GameCanvas.data[1786]=-72;
        GameCanvas.data[1787]=22;
        GameCanvas.data[1788]=-100;
        GameCanvas.data[1789]=93;
        GameCanvas.data[1790]=-24;
    }
    
    /**
     * Game-flow constructor: it does not call loadAssets, so this instance's logo stays null and
     * frameMillis and totalMillis stay 0.
     */
    public GameCanvas() {
    	pausePending = false;
    	DeviceLights.flashLights();
    }
    
	/**
	 * Reads the dfsave record into saveData; a missing record or any exception writes and keeps
	 * the default layout instead. A loaded record keeps whatever length it was stored with.
	 */
	private void loadSave() { 
		try {
			saveData = Navigator.load("dfsave");
			if(saveData == null) {
				createDefaultSave();
			}
		}
		catch(Exception e) {
			createDefaultSave();
		}
	}
	
	/**
	 * Builds the first-run record and saves it; a failed save is ignored and the in-memory copy is
	 * still used, since saveData is assigned before saving.
	 */
	private void createDefaultSave() {
		try {
			saveData = new byte[34];
			// Level 0 starts unlocked with a score of 0.
			saveData[0] = 0;
			byte index=1;
			// Levels 1 to 14 start locked at -1; buildMenu disables locked entries in the level
			// list, and message 53 unlocks them one at a time.
			for(;index<15;) {
				saveData[index] = -1;
				index++;
			}
			// index is 15 after the loop, so these writes fill bytes 15 to 33: the fifteen
			// per-level values at 15 to 29, then the four flags at 30 to 33 cleared to 0.
			saveData[index] = 2;
			saveData[index+1] = 1;
			saveData[index+2] = 1;
			saveData[index+3] = 1;
			saveData[index+4] = 3;
			saveData[index+5] = 0;
			saveData[index+6] = 1;
			saveData[index+7] = 1;
			saveData[index+8] = 1;
			saveData[index+9] = 4;
			saveData[index+10] = 2;
			saveData[index+11] = 3;
			saveData[index+12] = 0;
			saveData[index+13] = 1;
			saveData[index+14] = 0;
			saveData[index+15] = 0;
			saveData[index+16] = 0;
			saveData[index+17] = 0;
			saveData[index+18] = 0;
			Navigator.save(saveData, "dfsave");
		} 
		catch(Exception e) {}
	}
	
	// Hands the first entry of each loaded music resource to the sound player.
	private void loadMusic() {
		// Each loadItem result is cast to Object[] whose first element is a byte[]; a resource of
		// another shape throws ClassCastException here.
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(29))[0], 29);
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(25))[0], 25);
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(26))[0], 26);
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(27))[0], 27);
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(28))[0], 28);
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(30))[0], 30);
		Sound.loadTrack((byte[]) ((Object[]) ResourceLoader.loadItem(31))[0], 31);
	}

    /**
     * Command 1 runs the whole start-up and blocks on lock twice. handleMessage is the only code
     * here that raises phase, so this must run on a thread other than the one delivering messages
     * 5 to 7, or the waits never end.
     */
    public final void handleCommand(int command) {
		switch(command) {
			case 1:
				// Resets the slot index that messages 3 and 4 later pass to ResourceLoader.
				lastSlot = 0;
				Navigator.go(4, this);
                ResourceLoader.loadItem(22);
                ResourceLoader.loadItem(23);
                ResourceLoader.loadItem(10);
				// state 4 tells messages 5 and 6 to start the intro at its second step. If the
				// sound choice was already made (phase 5 or more), navigation 7 is requested at
				// once.
				synchronized(lock) {
					state = 4;
					if(phase >= 5) {
						Navigator.go(7, this);
					}
				}
				ResourceLoader.loadItem(1);
				ResourceLoader.loadItem(11);
				ResourceLoader.loadItem(6);
				IconIds.bind(this);
				IconIds.iconStart = 94;
				IconIds.iconEnd = 95;
				// Progress is loaded before waiting, so saveData is ready when buildMenu fills the
				// main and level menus.
				loadSave();
				synchronized(lock) {
					// Loops rather than waiting once, so a spurious wakeup or an early notify does
					// not end the wait before phase passes 4; an interrupt is swallowed and the
					// condition re-checked.
					for(;phase <= 4;) {
						try {
							lock.wait();
						}
						catch(InterruptedException e) {}
					}
				}
				// Music is loaded here only when message 5 enabled sound; message 46 loads it
				// later if sound is switched on from a menu.
				if(skipIntro) {
					loadMusic();
				}
				synchronized(lock) {
					// state 5 is set before waiting so the final intro step notifies this thread;
					// if phase is already 7, the loop never waits at all.
					state = 5;
					for(;phase < 7;) {
						try {
							lock.wait();
						}
						catch(InterruptedException e) {}
					}
					// A pause during start-up leaves pausePending set, and then the menu track is
					// not started.
					if(Sound.isSoundOn() && !pausePending) {
						Sound.play(29, -1);
						pausePending = false;
					}
					Navigator.show(IconIds.create(0));
					// Items loaded at the top of command 1 for the start-up screens are released
					// once the main menu is shown.
					ResourceLoader.releaseItem(22);
					ResourceLoader.releaseItem(23);
					ResourceLoader.releaseItem(10);
					// From here on, command 3 opens the pause menu and drawSplash draws its frame.
					started = true;
				}
				break;
			// Screen-hide handling: lets a visible bar or list react, asks the board to redraw its
			// HUD, and stops sound, noting pausePending when the interruption came before start-up
			// finished or during a transition.
			case 2:
				if(Navigator.current() instanceof ProgressItem) {
					((ProgressItem) Navigator.current()).onShow();
				}
				if(board != null) {
					board.hudPending = true;
				}
				if(Navigator.current() instanceof ScrollableList) {
					((ScrollableList) Navigator.current()).onShow();
				}
				// Only interruptions before started or inside a loading bar are remembered; during
				// normal play message 52 restarts the level track.
				if(Sound.isSoundOn() && (!started || transitioning)) {
					pausePending = true;
				}
				if (Sound.isSoundOn()) {
					Sound.stop();
				}
                break;
			// Stops sound, records pausePending under the same condition as command 2 unless
			// already set, and after start-up requests navigation 51 with an empty-string
			// argument; message 51 plays menu music only for a null argument.
			case 3:
				if(Sound.isSoundOn()) {
					Sound.stop();
				}
				if(Sound.isSoundOn() && !pausePending && (!started || transitioning)) {
					pausePending = true;
				}
				if(started) {
					Navigator.go(51, "");
				}			
				break;
			default:
				break;
    	}
    }
    
    /**
     * Delegates unchanged to setLevel; every level change in this class goes through it or through
     * message 55.
     */
    private void beginLevel(int newLevel, boolean showMenu) {
    	setLevel(newLevel, showMenu);
    }
    
    /**
     * Prepares a level without building it: picks the music track, stores level, and frees the
     * previous board and level resources, leaving board creation to startGame. With showMenu, a
     * black loading bar covers the work and menu 6 presents the level afterwards.
     */
    private void setLevel(int newLevel, boolean showMenu) {
		if(showMenu) {
			transitioning = true;
			mode = 0;
			// Every loading bar in this class is made the same way: a timer bar created with
			// 0xffffffff and then recoloured to 0x00000000 before it is shown.
			ProgressItem progress = ProgressItem.createTimerBar(0xffffffff);
			progress.setColor(0x00000000);
			Navigator.show(progress);
		}
		// Maps level number to music track, for example level 5 to 28 and level 2 to 27; only
		// levels 0 to 14 are listed.
		switch(newLevel) {
			case 0:
				levelMusic=26;
				break;
			case 1:
				levelMusic=25;
				break;
			case 2:
				levelMusic=27;
				break;
			case 3:
				levelMusic=25;
				break;
			case 4:
				levelMusic=26;
				break;
			case 5:
				levelMusic=28;
				break;
			case 6:
				levelMusic=26;
				break;
			case 7:
				levelMusic=27;
				break;
			case 8:
				levelMusic=26;
				break;
			case 9:
				levelMusic=25;
				break;
			case 10:
				levelMusic=27;
				break;
			case 11:
				levelMusic=26;
				break;
			case 12:
				levelMusic=28;
				break;
			case 13:
				levelMusic=27;
				break;
			case 14:
				levelMusic=28;
				break;
			default:
				break;
		}
		// Stored before menu 6 is created, since buildMenu reads level for that menu's heading and
		// text.
		level = newLevel;
		if(showMenu) {
			IconIds menu = IconIds.create(6);
			Navigator.show(menu);
			transitioning = false;
		}		
		// References to the old board, its map renderer and the saved screen are cleared before
		// System.gc so they can be collected before the level items are released.
		gameOver = false;
		PuzzleLevelCanvas.mapRenderer = null;
		board = null;
		currentScreen = null;
		System.gc();
		ResourceLoader.releaseItem(2);
		ResourceLoader.releaseItem(3);
		ResourceLoader.releaseItem(4);
		ResourceLoader.releaseItem(5);
		ResourceLoader.releaseItem(7);
		ResourceLoader.releaseItem(8);
		ResourceLoader.releaseItem(9);
		System.gc();
    }
    
    /**
     * Builds and shows the board for the current level, passing 3 plus the saved scores of every
     * earlier level. Example: level 2 with saveData[0]=4 and saveData[1]=1 gives 3+4+1=8. The sum
     * is a byte, so a total above 127 wraps negative, and a locked earlier level adds -1.
     */
    private void startGame() {
		transitioning = true;
		mode = 1;
		ProgressItem progress = ProgressItem.createTimerBar(0xffffffff);
		progress.setColor(0x00000000);
		Navigator.show(progress);
		byte total = 3;
		for(byte index=0;index<level;) {
			total+=saveData[index];
			index++;
		}
		board = new PuzzleLevelCanvas(level, total);
		// If a start-up or transition pause left pausePending set, all sound is stopped and the
		// flag cleared instead of starting the level track.
		if(Sound.isSoundOn()) {
			if(pausePending) {
				Sound.stopAll();
				pausePending = false;
			}
			else {
				Sound.play(levelMusic, -1);
			}
		}
		Navigator.show(board);
		transitioning = false;
    }
    
    /**
     * Central dispatcher for menu choices and game events. Most cases return directly; messages 5,
     * 6 and 7 break out of the switch into the intro sequence below, which shows the next splash
     * step or, after the last, releases command 1's final wait.
     */
    public final void handleMessage(final int message, final Object argument) {
		switch(message) {
			case 2:
				return;
			// Messages 3 and 4 reload resource item 0 behind a loading bar; after start-up (state
			// 5) they open menu 2, otherwise they set phase 4 and open menu 8.
			case 3:
			case 4: {
				final ProgressItem progress = ProgressItem.createTimerBar(0xffffffff);
				progress.setColor(0x00000000);
				Navigator.show(progress);
				ResourceLoader.setSkipIndex(lastSlot);
				ResourceLoader.releaseItem(0);
				ResourceLoader.loadItem(0);
				if(state == 5) {
					Navigator.show(IconIds.create(2));
					return;
				}
				synchronized(lock) {
					phase = 3;
					phase = 4;
					Navigator.show(IconIds.create(8));
				}
				return;
			}
			case 5:
			case 6:
				synchronized(lock) {
					// Message 5 turns sound on and 6 turns it off; phase 5 with notify releases
					// command 1's first wait. stage becomes 0 when command 1 is loading (state 4),
					// so the sequence below starts at step 1, otherwise -1 so it starts at step 0.
					skipIntro = (message == 5);
					Sound.setEnabled(skipIntro);
					phase = 5;
					lock.notify();
					stage = (state==4) ? 0 : -1;
				}
				break;
			case 7:
				break;
			// Resets progress: the save is rewritten with defaults, and menu 2 opens with entry 0
			// disabled, matching what buildMenu does while level 1 is locked. Message 48 does the
			// same.
			case 9: {
				mode = 0;
				gameOver=false;
				createDefaultSave();
				final IconIds menu = IconIds.create(2);
				menu.setEnabled(0, false);
				Navigator.show(menu);
				return;
			}
			// Returns to menu 2 from a menu context.
			case 10:
				mode = 0;
				Navigator.show(IconIds.create(2));
				return;
			// Stops every sound before asking the navigator to quit.
			case 11:
				Sound.stopAll();
				Navigator.quit();
				return;
			// Replays the current level without the level menu; beginLevel releases the old board
			// before startGame builds a new one.
			case 17:
				beginLevel(level, false);
				startGame();
				return;
			// Back to menu 0 with track 29 looping, reloading resource item 11 before the menu is
			// shown.
			case 18: {
	    		if(Sound.isSoundOn()) {
	    			Sound.play(29, -1);
	    		}
	    		mode = 0;
	    		final IconIds menu = IconIds.create(0);
	    		ResourceLoader.loadItem(11);
	    		Navigator.show(menu);
	    		return;
			}
			case 19:
				return;
			// Plays board.pendingScene as a cutscene, so board must exist. The four held-key flags
			// are cleared so no key state carries over when the board is shown again.
			case 20:
				cutscene=new Animation(board.pendingScene, board);
				Navigator.show(cutscene);
				board.needsRedraw=true;
				board.keysHeld[0]=board.keysHeld[1]=board.keysHeld[2]=board.keysHeld[3]=false;
				GameCanvas.transitioning=false;
				return;
			// For level 10 sets flags 30 and 32, for level 12 flags 30 and 33, saves, and returns
			// to the board, which must exist; other levels are saved unchanged. A failed save is
			// ignored.
			case 21:
				try {
					if (level == 10) {
						saveData[30]=1;
						saveData[32]=1;
					}
					else if(level == 12) {
						saveData[30]=1;
						saveData[33]=1;
					}
					Navigator.save(saveData, "dfsave");
				}
				catch(Exception e) {
				}
				GameCanvas.mode=1;
				gameOver=false;
				board.needsRedraw=true;
				Navigator.show(board);
				return;
	        // Sets flags 31 and 33 whatever the level, saves, and returns to the board.
	        case 22:
				try {
					saveData[31]=1;
					saveData[33]=1;
					Navigator.save(saveData, "dfsave");
				}
				catch(Exception e) {
				}
				GameCanvas.mode=1;
				gameOver=false;
				board.needsRedraw=true;
				Navigator.show(board);
				return;
			// For level 10 clears flag 30 and sets 32, for level 12 clears flag 31 and sets 33,
			// then saves and returns to the board.
			case 23:
				try {
					if (level == 10) {
						saveData[30]=0;
						saveData[32]=1;
					}
					else if (level == 12) {
						saveData[31]=0;
						saveData[33]=1;
					}
					Navigator.save(saveData, "dfsave");
				}
				catch(Exception e) {
				}
				GameCanvas.mode=1;
				gameOver=false;
				board.needsRedraw=true;
				Navigator.show(board);
				return;
	        // Opens menu 7, whose entries buildMenu adjusts for levels 10 and 12 and flag 30;
	        // gameOver true keeps menu 0's first entry visible afterwards.
	        case 24:
	    		gameOver=true;
	    		mode=0;
	    		Navigator.show(IconIds.create(7));
	    		return;
	        // Leaves play for menu 4: drops the board, its map renderer and the saved screen so
	        // they can be collected, then restarts the menu track if sound is on.
	        case 25: {
	    		gameOver=false;
	    		mode=0;
	    		final IconIds menu = IconIds.create(4);
		        ResourceLoader.loadItem(11);
			    PuzzleLevelCanvas.mapRenderer=null;
			    board=null;
			    currentScreen=null;
			    System.gc();
				Navigator.show(menu);
	    		if(Sound.isSoundOn()) {
	    			Sound.play(29,-1);
	    		}
	    		return;
	        }
			// Builds the board for the already chosen level; it relies on an earlier setLevel to
			// have picked levelMusic and released the previous board.
			case 26:
				startGame();
				return;
			// Messages 27 to 41 each select level message minus 27 with the level menu; for
			// example message 33 starts level 6.
			case 27:
				beginLevel(0, true);
				return;
			case 28:
				beginLevel(1, true);
				return;
			case 29:
				beginLevel(2, true);
				return;
			case 30:
				beginLevel(3, true);
				return;
			case 31:
				beginLevel(4, true);
				return;
			case 32:
				beginLevel(5, true);
				return;
			case 33:
				beginLevel(6, true);
				return;
			case 34:
				beginLevel(7, true);
				return;
			case 35:
				beginLevel(8, true);
				return;
			case 36:
				beginLevel(9, true);
				return;
			case 37:
				beginLevel(10, true);
				return;
			case 38:
				beginLevel(11, true);
				return;
			case 39:
				beginLevel(12, true);
				return;
			case 40:
				beginLevel(13, true);
				return;
			case 41:
				beginLevel(14, true);
				return;
			// Applies the sound setting from the menu's current choice, where value 1 means on.
			// Turning it on loads every music track behind a loading bar, starts track 29 and
			// shows the same menu again; turning it off stops all sound.
			case 46: {
				final IconIds menu = (IconIds) argument;
				Sound.setEnabled(menu.getValue(menu.choice) == 1);
				if(Sound.isSoundOn()) {
					mode = 0;
					transitioning = true;
					final ProgressItem progress = ProgressItem.createTimerBar(0xffffffff);
					progress.setColor(0x00000000);
					Navigator.show(progress);
					loadMusic();
					Sound.play(29, -1);
					Navigator.show(menu);
					transitioning = false;
					return;
				}
				Sound.stopAll();
				return;
			}
			case 48: {
				mode = 0;
				gameOver=false;
				createDefaultSave();
				final IconIds menu = IconIds.create(2);
				menu.setEnabled(0, false);
				Navigator.show(menu);
				return;
			}
	        // Opens menu 5 and plays track 30 with a count of 1, while every other call in this
	        // class passes -1.
	        case 50: {
	    		if(Sound.isSoundOn()) {
	    			Sound.play(30, 1);
	    		}
	    		mode = 0;
	    		final IconIds menu = IconIds.create(5);
	    		ResourceLoader.loadItem(11);
	    		Navigator.show(menu);
	    		return;
	        }
	        // Opens the pause menu. It returns early when a menu other than kind 7 is already
	        // showing, so a second pause request from a menu does nothing.
	        case 51: {
	        	if(Navigator.current() instanceof IconIds && ((IconIds) Navigator.current()).kind != 7) {
	        		return;
	        	}
	        	currentScreen=Navigator.current();
    			// A loading bar in mode 0 means there is no play to resume, so gameOver stays
    			// false and menu 0 hides its first entry; any other screen allows resuming.
    			if(currentScreen instanceof ProgressItem && mode==0) {
    				gameOver=false;
    			}
    			else {
    	    		gameOver=true;
    			}
	        	final IconIds menu = IconIds.create(0);
		        ResourceLoader.loadItem(11);
    			// A loading bar is never used as the resume target: it is replaced by the menu,
    			// the board or the cutscene according to mode.
    			if(currentScreen instanceof ProgressItem) {
    				if(mode==0) {
    					currentScreen=menu;
    				}
    				else if(mode==1) {
    					currentScreen=board;
    				}
    				else {
    					currentScreen=cutscene;
    				}
    			}
    			Navigator.show(menu);
    			if(argument == null && Sound.isSoundOn()) {
    				Sound.play(29, -1);
    			}
				if(board != null) {
					board.keysHeld[0]=board.keysHeld[1]=board.keysHeld[2]=board.keysHeld[3]=false;
				}
	        	return;
	        }
	        // Resumes from the pause menu by showing the saved screen and restarting the level
	        // track; board must exist even when the saved screen is a menu.
	        case 52:
	    		gameOver=false;
				board.needsRedraw=true;
				board.hudPending=true;
				Navigator.show(currentScreen);
				if(Sound.isSoundOn()) {
					Sound.play(levelMusic,-1);
	    		}
				return;
			// Level finished: unlocks the next level if still locked, keeps the higher of stored
			// and new score, saves, then advances level, shows its menu and frees the old board.
			// Example: finishing level 3 with lastScore 2 over a stored 1 sets saveData[4] from -1
			// to 0 and saveData[3] to 2.
			case 53: {
				transitioning = true;
				mode = 0;
				final ProgressItem progress = ProgressItem.createTimerBar(0xffffffff);
				progress.setColor(0x00000000);
				Navigator.show(progress);
				try {
					// The level < 14 test keeps the unlock inside bytes 0 to 14, since byte 15
					// starts the per-level values.
					if(level < 14 && saveData[level + 1] == -1) {
						saveData[level + 1] = 0;
					}
					if(saveData[level] < board.lastScore) {
						saveData[level] = board.lastScore;
					}
					Navigator.save(saveData, "dfsave");
				} catch(Exception ex) { }
				level++;
				final IconIds menu = IconIds.create(6);
				Navigator.show(menu);
				transitioning = false;
				beginLevel(level, false);
				return;
			}
	        // Shows menu 0 with no sound or state change.
	        case 54:
				Navigator.show(IconIds.create(0));
	    		return;
			// Replays pendingLevel and pendingFlag through setLevel.
			case 55:
				setLevel(pendingLevel, pendingFlag);
				return;
			case 56:
                return;
			default:
				return;
    	}
		// Intro sequence: steps through the splash screens, then releases the waiting start-up thread.
		if(stage < 3) {
			phase = 6;
			stage++;
			// Per-step tables indexed by stage 0 to 3: icon, colour and time limit. Step 0 shows
			// icon -1 with no limit; steps 1 and 2 use plain icons limited to 1000 and 3000; step
			// 3 uses a timed icon limited to 2000.
			final int[] iconSet = {-1, 220, 221, 146};
			final int[] colors = { 0x00ffffff, 0x00ffffff, 0x00ffffff, 0x00000000};
			final int[] delays = { 0, 1000, 3000, 2000 };
			ProgressItem progress;
			if(stage < 3) {
				progress = ProgressItem.createIcon(iconSet[stage], colors[stage]);
			}
			else {
				progress = ProgressItem.createTimedIcon(iconSet[stage], colors[stage]);
			}
			// Steps after the first get slot 7, become active and take their limit; step 0 only
			// gets the black colour.
			if(stage > 0) {
				progress.slot = 7;
				progress.active = true;
				progress.setLimit(delays[stage]);
			}
			else {
				progress.setColor(0x00000000);
			}
			Navigator.show(progress);
			return;
		}
		// After step 3 the last splash bar gets slot -1, then phase 7 wakes command 1 if it is
		// already waiting at state 5; otherwise its loop sees phase 7 later and does not wait.
		if(Navigator.current() instanceof ProgressItem) {
			((ProgressItem) Navigator.current()).slot = -1;
		}
		synchronized(lock) {
			phase = 7;
			if(state == 5) {
				lock.notify();
			}
		}
    }
    
    /**
     * Fills or adjusts a menu before it is shown, chosen by menu id; ids without a branch here are
     * left as built.
     */
    public final void buildMenu(final IconIds menu, final int menuId) {
    	if(menuId == 2) {
			// Entry 0 stays disabled until level 1 is unlocked, and entry 1 mirrors the current
			// sound setting as 1 or 0.
			if(saveData[1] < 0) {
				menu.setEnabled(0, false);
			}
	    	menu.setValue(1, (Sound.isSoundOn() ? 1 : 0));
	    	menu.setCursor(0);
    	}
    	else if(menuId == 1) {
	    	menu.setCursor(0);
	    	// Lists all 15 levels under name strings 64 to 78. Unlocked ones show best score over
	    	// the value 15 bytes later, so saveData[3]=2 and saveData[18]=3 add "   2/3" after the
	    	// name; locked ones show only the name and are disabled.
	    	for(byte index = 0;index<15;) {
	    		if(saveData[index] > -1) {
	    			menu.setItem(index, new WrappedLabel(ResourceLoader.getString(64+index) + "   " + saveData[index] + "/" + saveData[index+15], menu.itemWidth, 2));
	    		}
	    		else {
	    			menu.setItem(index, new WrappedLabel(ResourceLoader.getString(64+index), menu.itemWidth, 2));
	    			menu.setEnabled(index, false);
	    		}
	    		index++;
    		}
    	}
    	else if(menuId == 0 && !gameOver) {
        	// With no game to resume, the first entry of menu 0 is hidden; otherwise only the
        	// cursor is reset.
        	menu.hideItem(0);
        	menu.setCursor(0);
    	}
    	else if(menuId == 0) {
        	menu.setCursor(0);
    	}
    	else if(menuId == 6) {
    		// Heading and body text come from strings 64+level and 116+level, so level must be 0
    		// to 14 for them to match the level list.
    		menu.heading = ResourceLoader.getString(64 + level);
    		menu.setItem(0, new WrappedLabel(ResourceLoader.getString(116 + level), menu.itemWidth, 2));
    	}
    	else if(menuId == 4) {
    		// String 23 is a template filled with the single argument given here.
    		final String version = ResourceLoader.format(23, new String[] { "1.51" });
    		menu.setItem(0, new WrappedLabel(version, menu.itemWidth, 2));
    	}
    	else if(menuId == 7) {
    		// Entry 3 shows string 88 with a count of 2, or 1 on level 12 once flag 30 is set.
    		// Level 10 hides entry 1; level 12 hides entry 0 when flag 30 is 1 and entry 2 when it
    		// is 0.
    		int lives = 2;
    		if(level == 12 && saveData[30] == 1) {
    			lives = 1;
    		}
			menu.setItem(3, new WrappedLabel(ResourceLoader.getString(88)+" "+lives, menu.itemWidth, 3));
    		if(level == 10) {
				menu.hideItem(1);
    		}
    		else if(level == 12) {
    			if(saveData[30] == 1) {
    				menu.hideItem(0);
    			}
    			else if(saveData[30] == 0) {
    				menu.hideItem(2);
    			}
    		}
        	menu.setCursor(0);
    	}
	}	
	/**
	 * Draws resource frame 153 centred horizontally at the intro offset, and nothing until
	 * start-up has completed.
	 */
	public final void drawSplash(final Graphics g, final int count) {
	    if(started) {
	    	ResourceLoader.drawFrame(Screen.screenWidth>>1, Animation.getIntroOffset(), 153, g);
	    }
	}
	
	// RC4 key schedule.
	private void initKeystream(final byte[] key) {
		// Starts from the identity permutation; the second loop swaps each entry with one chosen
		// by the running sum of the entry and the repeating key byte.
		for(int i = 0; i < 256;) {
			sbox[i] = (byte) i;
			i++;
		}
	    int j = 0;
	    for(int i = 0; i < 256;) {
	        // Signed sbox and key bytes are summed as ints, and masking with 0xff gives the same
	        // index as unsigned arithmetic modulo 256: j=250 plus byte -10 (246) plus 20 gives 260
	        // & 0xff = 4.
	        j = ((j + sbox[i] + key[i % key.length]) & 0xff);
	        final byte temp = sbox[i];
	        sbox[i] = sbox[j];
	        sbox[j] = temp;
	        i++;
	    }
	    rcI = 0;
	    rcJ = 0;
	}
	
	/**
	 * Multiply-xor hash over the platform-default bytes of text, walked from last byte to first
	 * and seeded with 147. Bytes are signed, so values of 128 and above flip the high bits.
	 * Example: "a" gives 147*147 ^ 97 = 21609 ^ 97 = 21512; an empty string returns 147.
	 */
	private static final int hashString(final String text) {
		final byte[] bytes = text.getBytes();
		int hash = 147;
		try {
			int len = bytes.length;
			while(len>0) {
				len--;
				// Multiplication binds tighter than XOR, and int overflow wraps silently.
				hash = hash * 147 ^ bytes[len];
			}
		}
		catch(final Exception e) {}
		return hash;
	}
	
	/**
	 * Returns the system time only after the splash loop has finished; before that, callers get 0.
	 */
	public static long currentTime() {
		if(activeCount>=1)
			return System.currentTimeMillis();
		return 0L;
	}
	
    /**
     * Opens a resource only once activeCount is positive, returning null before. With an owner the
     * name is passed unchanged, so a relative name resolves against that class's package; without
     * one a leading slash is added and the lookup goes through String's class, making the name
     * absolute.
     */
    public static InputStream openResource(final Class owner, final String name) {
		if(activeCount>=1) {
			if(owner != null) {
				return owner.getResourceAsStream(name);
			}
			String path = name;
			if(!name.startsWith("/")) {
				path = "/" + name;
			}
			return "".getClass().getResourceAsStream(path);
		}
		return null;
    }
	
	/**
	 * Subtracts 1 from each char and XORs it with its index, subtraction binding first. Example:
	 * "bb" becomes "a`": 98-1=97 XOR 0 is 97, then 97 XOR 1 is 96. The cast back to char keeps the
	 * low 16 bits.
	 */
	private String decodeString(final String text) {
		final char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		int key = (char) 0;
		for(int i = 0; i < chars.length;) {
			chars[i] = (char) (chars[i] - 1 ^ key++);
			i++;
		}
		return new String(chars);
	}
	
	/**
	 * XORs len bytes of in from inOff into out at outOff with the keystream, resuming from the
	 * saved positions so consecutive calls act as one long call. in and out may share an offset,
	 * since each byte is read before it is written.
	 */
	private void rc4Crypt(final byte[] in, final int inOff, final byte[] out, final int outOff, final int len) {
	    int i = rcI;
	    int j = rcJ;
	    for(int k = 0; k < len;) {
	        i = ((i + 1) & 0xff);
	        j = ((j + sbox[i]) & 0xff);
	        final byte temp = sbox[i];
	        sbox[i] = sbox[j];
	        sbox[j] = temp;
	        // The keystream byte is the entry at the masked sum of the two just-swapped entries.
	        out[outOff + k] = (byte)(in[inOff + k] ^ sbox[((sbox[i] + sbox[j]) & 0xff)]);
	    k++;
	    }
	    rcI = i;
	    rcJ = j;
	}
	
	/**
	 * Starts a new SHA-1 with the standard initial chaining values, a fresh 64-byte buffer and an
	 * 80-word schedule; it must run before updateDigest after any digest(), because finishDigest
	 * nulls both arrays.
	 */
	private final void resetDigest() {
		hash0 = 1732584193;
		hash1 = -271733879;
		hash2 = -1732584194;
		hash3 = 271733878;
		hash4 = 0;
		byteCount = 0L;
		bufferLength = 0;
		hash4 = -1009589776;
		buffer = new byte[64];
		words = new int[80];
	}
	
	/**
	 * Stores value big-endian: 0x01020304 is written as the bytes 1, 2, 3, 4.
	 */
	private static void writeInt(final byte[] out, final int outOff, final int value) {
		byte third,second,first=(byte)(value >>> 24);
		out[outOff] = first;
		second=(byte)(value >>> 16);
		out[outOff+1] = second;
		third=(byte)(value >>> 8);
		out[outOff + 2] = third;
		out[outOff + 3] = (byte)value;
	}
	
	// SHA-1 compression of one 64-byte block.
	private void processBlock(final byte[] input, int inputOff) {
		// Loads 16 big-endian words; the first byte needs no mask because shifting it left by 24
		// discards its sign-extension bits.
		final int[] block = words;
		int i=0;
		while(i<16) {
		    block[i]=(input[inputOff] << 24 | (input[inputOff + 1] & 0xff) << 16 | (input[inputOff + 2] & 0xff) << 8 | input[inputOff + 3] & 0xff);
		    i++;
		    inputOff += 4;
		}
		i=16;
		// Expands to 80 words, each the XOR of four earlier words rotated left by one bit.
		while(i<80) {
		    final int mixed = block[i - 3] ^ block[i - 8] ^ block[i - 14] ^ block[i - 16];
		    block[i] = (mixed << 1 | mixed >>> 31);
		    i++;
		}
		// Four rounds of 20 steps that differ only in the mixing function and added constant; the
		// negative literals are the larger constants written as signed ints.
		int a=hash0, b=hash1, c=hash2, d=hash3, e=hash4;
		for(i=0; i < 20; i++) {
		    // b ^ 0xFFFFFFFF is the complement of b, so the mix takes bits of c where b is 1 and
		    // bits of d where b is 0.
		    final int temp = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + block[i] + 1518500249;
		    e = d;
		    d = c;
		    c = (b << 30 | b >>> 2);
		    b = a;
		    a = temp;
		}
		for(; i < 40; i++) {
		    final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + block[i] + 1859775393;
		    e = d;
		    d = c;
		    c = (b << 30 | b >>> 2);
		    b = a;
		    a = temp;
		}
		for(; i < 60; i++) {
		    final int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + block[i] - 1894007588;
		    e = d;
		    d = c;
		    c = (b << 30 | b >>> 2);
		    b = a;
		    a = temp;
		}
		for(; i < 80; i++) {
		    final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + block[i] - 899497514;
		    e = d;
		    d = c;
		    c = (b << 30 | b >>> 2);
		    b = a;
		    a = temp;
		}
		// The block's result is added into the chaining values; int overflow gives the modulo 2^32
		// addition SHA-1 uses.
		hash0 += a;
		hash1 += b;
		hash2 += c;
		hash3 += d;
		hash4 += e;
		byteCount += 512L;
	}
	
	/**
	 * Pads the buffered tail and writes the 20-byte hash big-endian at outOff. Padding is one 0x80
	 * byte, zeros up to byte 56, then the 64-bit bit count. Example: 55 buffered bytes put 0x80 at
	 * byte 55 and fit in one block; 56 bytes push i to 57, so a zero-padded block is compressed
	 * first and the length goes into a second.
	 */
	private final void finishDigest(final byte[] out, final int outOff) {
	    final byte[] buf;
	    if((buf = buffer) != null) {
	        int i = bufferLength;
	        // Total message length in bits, taken before padding overwrites the buffer.
	        final long bitCount = byteCount + (bufferLength << 3);
	        buf[i++] = -128;
	        if(i > 56) {
	            while(i < 64) {
	                buf[i++] = 0;
	            }
	            processBlock(buf, 0);
	            i = 0;
	        }
	        while(i < 56) {
	            buf[i++] = 0;
	        }
	        writeInt(buf, 56, (int)(bitCount >> 32));
	        writeInt(buf, 60, (int)bitCount);
	        processBlock(buf, 0);
	        // Nulling buffer marks the hash finished: a second call skips padding and writes the
	        // same values again.
	        buffer = null;
	        words = null;
	    }
	    writeInt(out, outOff, hash0);
	    writeInt(out, outOff + 4, hash1);
	    writeInt(out, outOff + 8, hash2);
	    writeInt(out, outOff + 12, hash3);
	    writeInt(out, outOff + 16, hash4);
	}
	
	/**
	 * Finishes the current hash into a new 20-byte array.
	 */
	private final byte[] digest() {
		final byte[] digest = new byte[20];
		finishDigest(digest, 0);
		return digest;
	}
	
	/**
	 * Feeds length bytes from offset. A partial buffer is completed and compressed first when
	 * enough input arrives, whole 64-byte blocks go straight from input, and the rest is copied
	 * into the buffer. Example: 10 buffered bytes plus 120 new ones compress 10+54, then one
	 * 64-byte block from input, leaving 2 buffered.
	 */
	private final void updateDigest(final byte[] input, int offset, int length) {
	    if(bufferLength > 0) {
	        final int n = 64 - bufferLength;
	        // Input too short to complete the block falls through: the loop cannot run because
	        // length is then below 64, and all of it is appended.
	        if(length >= n) {
	            System.arraycopy(input, offset, buffer, bufferLength, n);
	            processBlock(buffer, 0);
	            bufferLength = 0;
	            offset += n;
	            length -= n;
	        }
	    }
	    while(length >= 64) {
			processBlock(input, offset);
	    	offset += 64;
	    	length -= 64;
	    }
	    System.arraycopy(input, offset, buffer, bufferLength, length);
	    bufferLength += length;
	}
	
	/**
	 * Returns the Display's current screen, but null when nothing is current or until activeCount
	 * is positive.
	 */
	public static Displayable currentDisplayable() {
		return (Display.getDisplay(midlet).getCurrent() == null) ? null : ((activeCount>=1) ? Display.getDisplay(midlet).getCurrent() : null);
	}
	
	/**
	 * Called from run() once the splash time has been counted.
	 */
	private void markRunning() {
		activeCount++;
	}
    
    /**
     * Big-endian 4-byte read that masks every byte so sign bits do not spread; the inverse of
     * writeInt.
     */
    private static int readInt(final byte[] input, final int offset) {
		return ((input[offset] & 0xff) << 24 |
				(input[offset + 1] & 0xff) << 16 |
				(input[offset + 2] & 0xff) << 8 |
				input[offset + 3] & 0xff);
    }
    
    // Decrypts the embedded blob with RC4 keyed by a SHA-1 of its header and the key, then checks its trailing SHA-1.
    private byte[] decryptData(final byte[] key, final byte[] blob) {
		// A blob needs at least 36 bytes: an 8-byte header plus a body holding an 8-byte inner
		// header and a 20-byte check. Example: the 1791-byte blob gives 1783 plain bytes and a
		// payload of 1755.
		if(blob.length >= 36 && blob[0] == magic) {
			resetDigest();
			// The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the key, 23 bytes that
			// fit in one padded block.
			updateDigest(blob, 1, 7);
			updateDigest(key, 0, key.length);
			initKeystream(digest());
			final byte[] plain = new byte[blob.length - 8];
			rc4Crypt(blob, 8, plain, 0, plain.length);
			// The check covers all 8 header bytes and the plain body except its last 20 bytes,
			// which must equal the result; any mismatch throws.
			resetDigest();
			updateDigest(blob, 0, 8);
			updateDigest(plain, 0, plain.length - 20);
			final byte[] check = digest();
			for(int i = 0; i < 20; i++) {
				if(check[i] != plain[plain.length - 20 + i]) {
					throw new IllegalArgumentException();
				}
			}
			// Inner header: a declared size and a marker that must be -1. The copied payload is
			// the body between inner header and check, so size must be at least plain.length - 28
			// or arraycopy throws; a larger size leaves zero bytes at the end.
			final int size = readInt(plain, 0);
			final int marker = readInt(plain, 4);
			final byte[] result = new byte[size];
			if(marker == -1) {
				System.arraycopy(plain, 8, result, 0, plain.length - 28);
				return result;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}
    
    /**
     * Builds a 16-byte key from two decoded 8-character literals, taking the first eight bytes of
     * each string's encoding, and decrypts data with it. Any failure, whether a short encoding or
     * a rejected blob, yields null.
     */
    private byte[] loadData() {
    	try {
	    	final byte[] key = new byte[16];
	    	System.arraycopy(decodeString("271224f8").getBytes(), 0, key, 0, 8);
	    	System.arraycopy(decodeString("4h38ba47").getBytes(), 0, key, 8, 8);
	    	return decryptData(key, data);
    	}
    	catch(final Exception e) {}
    	return null;
    }
    
    /**
     * Unpacks the decrypted payload: bytes 0 to 79 become 20 decimal strings and bytes 80 onward
     * the logo image. A null payload or any exception destroys the MIDlet. Example: the bytes 0,
     * 0, 1, 2 become "258".
     */
    private void loadAssets() {
    	try {
    		int offset = 0;
    		data=loadData();
    		int i=0;
    		while(i<strings.length) {
    			// Each entry is the signed decimal form of a big-endian int; paint later passes it
    			// through decodeString.
    			strings[i] = ""+(((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff));
    			i++;
				offset+=4;
    		}
			// Offset 80 lies just past the 20 four-byte fields read above.
			logo = Image.createImage(data, 80, data.length - 80);
			// The payload is no longer needed once the image has been created.
			data=null;
			if(logo == null) {
				midlet.notifyDestroyed();
			}
    	}
    	catch(final Exception e) {
			data=null;
    		midlet.notifyDestroyed();
    	}
    }
    
    /**
     * Draws text with a one-pixel black outline: black copies shifted up, left, right and down,
     * then the white text on top at the given position, anchored top-left.
     */
    private final static void drawOutlined(final Graphics g, final String string, final int textX, final int textY) {
    	g.setColor(0x00000000);
    	g.drawString(string, textX, textY - 1, Graphics.TOP | Graphics.LEFT);
    	g.drawString(string, textX - 1, textY, Graphics.TOP | Graphics.LEFT);
    	g.drawString(string, textX + 1, textY, Graphics.TOP | Graphics.LEFT);
    	g.drawString(string, textX, textY + 1, Graphics.TOP | Graphics.LEFT);
    	g.setColor(0x00FFFFFF);
    	g.drawString(string, textX, textY, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Called after the splash time: invokes prepare and then resume on the MIDlet, which must be
     * an RMIDlet or the cast throws; run() ignores any exception from here.
     */
    public void shutdown() throws Exception {
    	((RMIDlet) midlet).prepare();
    	((RMIDlet) midlet).resume();
    }
    
    private void tick() {
    }
    
    /**
     * Splash constructor: sets 64 ms frames over 2048 ms, resets elapsedMillis, decrypts the
     * assets, then makes this canvas current in full-screen mode.
     */
    public GameCanvas(final MIDlet midlet) {
    	frameMillis = 64;
    	totalMillis = 2048L;
    	elapsedMillis = 0L;
    	GameCanvas.midlet=midlet;
    	loadAssets();
    	this.setFullScreenMode(true);
    	Display.getDisplay(GameCanvas.midlet).setCurrent(this);
    }
    
    /**
     * Counts splash time in frames. Each shown iteration repaints at once, sleeps out the rest of
     * frameMillis and adds frameMillis whatever the real time taken, so the logo is painted for
     * 2048 / 64 = 32 frames. Time advances only while the canvas is shown.
     */
    public void run() {
		while(elapsedMillis < totalMillis) {
			if(this.isShown()) {
	    		final long start = System.currentTimeMillis();
		    	tick();
				this.repaint();
				// serviceRepaints makes paint finish before the frame is timed, so a slow paint
				// shortens or skips the sleep.
				this.serviceRepaints();
		    	final int spent = (int) (System.currentTimeMillis() - start);
		    	if(spent < frameMillis) {
		    		try {
						Thread.sleep(frameMillis - spent);
					}
		    		catch(final Exception e) {}
		    		elapsedMillis += frameMillis;
		    	}
		    	else {
		    		elapsedMillis += frameMillis;
		    	}
			}
		}
		// activeCount becomes positive only here, which enables currentTime, openResource and
		// currentDisplayable and stops the logo drawing.
		markRunning();
		try {
			shutdown();
		}
		catch(final Exception e) {}
    }
    
    /**
     * Frame length and total splash time, set by the splash constructor; they stay 0 in instances
     * from the no-argument constructor, whose run() loop then ends at once.
     */
    private int frameMillis;
    private long totalMillis;
    
    /**
     * Starts run() on a new thread so the splash loop does not block the caller.
     */
    public void startThread() {
    	final Thread thread = new Thread(this);
    	thread.start();
    }
    
    /**
     * Until activeCount is positive, each paint decodes one more strings entry, up to 20, then
     * draws the logo centred on black; after that it paints nothing.
     */
    public void paint(final Graphics g) {
		if(activeCount < 1) {
			if(paintCount<20) {
				strings[paintCount]=decodeString(strings[paintCount]);
				paintCount++;
			}
	    	g.setColor(0x00000000);
	    	g.fillRect(0, 0, this.getWidth(), this.getHeight());
	    	g.setColor(0x00FFFFFF);
	    	if(logo != null) {
	    		g.drawImage(logo, (this.getWidth() / 2), (this.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
	    	}
		}
    }
    
    /**
     * True when the hash of strings[10] minus elapsedMillis differs from hashCheck10; the int hash
     * is widened to long before subtracting. The result depends both on paint having decoded the
     * entry and on run() having counted the splash time.
     */
    public static boolean checkString10() {
    	return (hashCheck10) != (hashString(strings[10])-elapsedMillis);
    }
    
    /**
     * Same comparison as checkString10, for strings[9] and hashCheck9.
     */
    public static boolean checkString9() {
    	return (hashCheck9) != (hashString(strings[9])-elapsedMillis);
    }
    
    /**
     * Same comparison as checkString10, for strings[19] and hashCheck19.
     */
    public static boolean checkString19() {
    	return (hashCheck19) != (hashString(strings[19])-elapsedMillis);
    }
}
