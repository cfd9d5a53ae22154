/*
 * Holds the application's interface text in static fields and loads it from resources under /lang.
 * loadLanguages must run first: it reads lang.ini into languageCodes and languageNames.
 * loadStrings then uses the chosen code to read that language's strings.lng and hands each line
 * with its index to setLine, which stores it in the matching field. openHelp and getHelpLength use
 * the same code to reach help.txt. Both loaders decode two-byte little-endian text and catch any
 * exception, leaving fields already set as they were.
 */
package elsarex;

import java.io.IOException;
import java.io.InputStream;

public class LocalizedStrings {
  /**
   * The public String fields below stay null until loadStrings reads a line whose index setLine
   * maps to them; none of them has a default.
   */
  public static String alertTitle;
  public static String openFileHint;
  public static String folderLabel;
  public static String fileLabel;
  public static String noFileText;
  public static String songLabel;
  public static String noSongText;
  public static String pageLabel;
  public static String modeLabel;
  public static String endMark;
  public static String clockLabel;
  public static String progressLabel;
  public static String autoPageOff;
  public static String autoPageLabel;
  public static String settingsBackLabel;
  public static String whiteOnBlack;
  public static String whiteOnNavy;
  public static String coloursLabel;
  public static String breakWordsLabel;
  public static String skipLineBreaksLabel;
  public static String fontLabel;
  public static String blackOnLilac;
  public static String blackOnGreen;
  public static String blackOnPaleYellow;
  public static String readerLabel;
  public static String scrollBarLabel;
  public static String blackOnWhite;
  public static String blackOnYellow;
  public static String fontLarge;
  public static String fontLargeBold;
  public static String fontMedium;
  public static String fontMediumBold;
  public static String fontSmall;
  public static String fontSmallBold;
  public static String optionsLabel;
  public static String playAtStartLabel;
  public static String languageLabel;
  public static String themeOrange;
  public static String themeMint;
  public static String themeLabel;
  public static String themeLilac;
  public static String themeRose;
  public static String themeNavy;
  public static String themeNight;
  public static String themeBlack;
  public static String skinImageTiled;
  public static String skinImageTopLeft;
  public static String skinImageCentred;
  public static String skinImageOff;
  public static String skinImageLabel;
  public static String themeWhite;
  public static String themeCream;
  public static String minutesUnit;
  public static String alignCentre;
  public static String alignLeft;
  public static String alignRight;
  public static String alignAuto;
  public static String autoExitOff;
  public static String autoExitLabel;
  public static String wrapRoundLabel;
  public static String settingsOkLabel;
  public static String rowsLabel;
  public static String restartAlert;
  public static String secondsUnit;
  public static String listLabel;
  public static String clockOffsetLabel;
  public static String settingsTitle;
  public static String refreshLabel;
  public static String newListBackLabel;
  public static String cannotCreateAlert;
  public static String listExistsAlert;
  public static String noNameAlert;
  public static String newListOkLabel;
  public static String newListTitle;
  public static String allFilesLabel;
  public static String doneLabel;
  public static String upLabel;
  public static String unmarkAllLabel;
  public static String markAllLabel;
  public static String invertMarksLabel;
  public static String markLabel;
  public static String browserCancelLabel;
  public static String drivesLabel;
  public static String browserOpenLabel;
  public static String noListTitle;
  public static String helpTextName;
  public static String smsBackLabel;
  public static String numberLabel;
  public static String smsHint;
  public static String noNumberAlert;
  public static String sendLabel;
  public static String lengthLabel;
  public static String sentAlert;
  public static String smsTitle;
  public static String volumeText;
  public static String countdownPrefix;
  public static String musicOnText;
  public static String countdownSuffix;
  public static String musicOffText;
  public static String playingText;
  public static String stoppedText;
  public static String repeatOneText;
  public static String shuffleText;
  public static String inOrderText;
  public static String settingsItem;
  public static String readerItem;
  public static String exitItem;
  public static String helpItem;
  public static String playerItem;
  public static String playlistsItem;
  public static String skinsItem;
  public static String appTitle;
  public static String text100;
  public static String text97;
  public static String playingTitle;
  public static String addSongsLabel;
  public static String backLabel;
  public static String text106;
  public static String text103;
  public static String clearLabel;
  public static String deleteLabel;
  public static String newListLabel;
  public static String openLabel;
  public static String moveDownLabel;
  public static String moveUpLabel;
  public static String selectLabel;
  public static String saveAndBackLabel;
  public static String countSuffix;
  public static String text96;
  public static String listTitle;
  public static String fileListTitle;
  public static String playLabel;
  public static String countPrefix;
  public static String skinsBackLabel;
  public static String defaultSkin;
  public static String skinsTitle;
  public static String inverseSkin;
  public static String closeLabel;
  public static String firstPageLabel;
  public static String pageNumberLabel;
  public static String lastPageLabel;
  public static String applyLabel;
  public static String pageJumpTitle;
  public static String waitText;
  public static String cancelLabel;
  public static String okLabel;
  public static String messageTitle;
  /**
   * Maps a line index of strings.lng to its field. A null or empty value is stored as a single
   * space, so a blank line still gives a non-empty string. An index with no case is ignored.
   */
  private static void  setLine(int line, String value){
    if(value==null || value.equals(""))
      value=" ";
    switch(line){
    case 0:
      appTitle=value;
      break;
    case 1:
      playerItem=value;
      break;
    case 2:
      readerItem=value;
      break;
    case 3:
      playlistsItem=value;
      break;
    case 4:
      skinsItem=value;
      break;
    case 5:
      settingsItem=value;
      break;
    case 6:
      helpItem=value;
      break;
    case 7:
      exitItem=value;
      break;
    case 8:
      helpTextName=value;
      break;
    case 9:
      noListTitle=value;
      break;
    case 10:
      inOrderText=value;
      break;
    case 11:
      repeatOneText=value;
      break;
    case 12:
      shuffleText=value;
      break;
    case 13:
      playingText=value;
      break;
    case 14:
      stoppedText=value;
      break;
    case 15:
      volumeText=value;
      break;
    case 16:
      musicOnText=value;
      break;
    case 17:
      musicOffText=value;
      break;
    case 18:
      countdownPrefix=value;
      break;
    case 19:
      countdownSuffix=value;
      break;
    case 20:
      clockLabel=value;
      break;
    case 21:
      pageLabel=value;
      break;
    case 22:
      folderLabel=value;
      break;
    case 23:
      fileLabel=value;
      break;
    case 24:
      openFileHint=value;
      break;
    case 25:
      songLabel=value;
      break;
    case 26:
      modeLabel=value;
      break;
    case 27:
      progressLabel=value;
      break;
    case 28:
      noSongText=value;
      break;
    case 29:
      noFileText=value;
      break;
    case 30:
      settingsTitle=value;
      break;
    case 31:
      settingsOkLabel=value;
      break;
    case 32:
      settingsBackLabel=value;
      break;
    case 33:
      languageLabel=value;
      break;
    case 34:
      rowsLabel=value;
      break;
    case 35:
      alignLeft=value;
      break;
    case 36:
      alignCentre=value;
      break;
    case 37:
      alignRight=value;
      break;
    case 38:
      alignAuto=value;
      break;
    case 39:
      themeLabel=value;
      break;
    case 40:
      themeWhite=value;
      break;
    case 41:
      themeBlack=value;
      break;
    case 42:
      themeNavy=value;
      break;
    case 43:
      themeCream=value;
      break;
    case 44:
      themeLilac=value;
      break;
    case 45:
      themeMint=value;
      break;
    case 46:
      themeRose=value;
      break;
    case 47:
      themeNight=value;
      break;
    case 48:
      themeOrange=value;
      break;
    case 49:
      skinImageLabel=value;
      break;
    case 50:
      skinImageOff=value;
      break;
    case 51:
      skinImageTopLeft=value;
      break;
    case 52:
      skinImageCentred=value;
      break;
    case 53:
      skinImageTiled=value;
      break;
    case 54:
      listLabel=value;
      break;
    case 55:
      wrapRoundLabel=value;
      break;
    case 56:
      readerLabel=value;
      break;
    case 57:
      skipLineBreaksLabel=value;
      break;
    case 58:
      breakWordsLabel=value;
      break;
    case 59:
      scrollBarLabel=value;
      break;
    case 60:
      fontLabel=value;
      break;
    case 61:
      fontMedium=value;
      break;
    case 62:
      fontMediumBold=value;
      break;
    case 63:
      fontSmall=value;
      break;
    case 64:
      fontSmallBold=value;
      break;
    case 65:
      fontLarge=value;
      break;
    case 66:
      fontLargeBold=value;
      break;
    case 67:
      coloursLabel=value;
      break;
    case 68:
      blackOnWhite=value;
      break;
    case 69:
      whiteOnBlack=value;
      break;
    case 70:
      whiteOnNavy=value;
      break;
    case 71:
      blackOnYellow=value;
      break;
    case 72:
      blackOnLilac=value;
      break;
    case 73:
      blackOnGreen=value;
      break;
    case 74:
      blackOnPaleYellow=value;
      break;
    case 75:
      autoPageLabel=value;
      break;
    case 76:
      autoPageOff=value;
      break;
    case 77:
      secondsUnit=value;
      break;
    case 78:
      refreshLabel=value;
      break;
    case 79:
      autoExitLabel=value;
      break;
    case 80:
      autoExitOff=value;
      break;
    case 81:
      minutesUnit=value;
      break;
    case 82:
      optionsLabel=value;
      break;
    case 83:
      playAtStartLabel=value;
      break;
    case 84:
      restartAlert=value;
      break;
    case 85:
      skinsTitle=value;
      break;
    case 86:
      skinsBackLabel=value;
      break;
    case 87:
      defaultSkin=value;
      break;
    case 88:
      inverseSkin=value;
      break;
    case 89:
      fileListTitle=value;
      break;
    case 90:
      openLabel=value;
      break;
    case 91:
      playLabel=value;
      break;
    case 92:
      newListLabel=value;
      break;
    case 93:
      deleteLabel=value;
      break;
    case 94:
      clearLabel=value;
      break;
    case 95:
      backLabel=value;
      break;
    case 96:
      text96=value;
      break;
    case 97:
      text97=value;
      break;
    case 98:
      playingTitle=value;
      break;
    case 99:
      listTitle=value;
      break;
    case 100:
      text100=value;
      break;
    case 101:
      selectLabel=value;
      break;
    case 102:
      addSongsLabel=value;
      break;
    case 103:
      text103=value;
      break;
    case 104:
      moveUpLabel=value;
      break;
    case 105:
      moveDownLabel=value;
      break;
    case 106:
      text106=value;
      break;
    case 107:
      saveAndBackLabel=value;
      break;
    // Index 95 also writes backLabel, so when both lines are present the value from index 108 is
    // the one kept.
    case 108:
      backLabel=value;
      break;
    case 109:
      countPrefix=value;
      break;
    case 110:
      countSuffix=value;
      break;
    case 111:
      browserOpenLabel=value;
      break;
    case 112:
      markLabel=value;
      break;
    case 113:
      doneLabel=value;
      break;
    case 114:
      allFilesLabel=value;
      break;
    case 115:
      markAllLabel=value;
      break;
    case 116:
      unmarkAllLabel=value;
      break;
    case 117:
      invertMarksLabel=value;
      break;
    case 118:
      drivesLabel=value;
      break;
    case 119:
      upLabel=value;
      break;
    case 120:
      browserCancelLabel=value;
      break;
    case 121:
      waitText=value;
      break;
    case 122:
      pageJumpTitle=value;
      break;
    case 123:
      applyLabel=value;
      break;
    case 124:
      firstPageLabel=value;
      break;
    case 125:
      lastPageLabel=value;
      break;
    case 126:
      closeLabel=value;
      break;
    case 127:
      pageNumberLabel=value;
      break;
    case 128:
      messageTitle=value;
      break;
    case 129:
      okLabel=value;
      break;
    case 130:
      cancelLabel=value;
      break;
    case 131:
      smsTitle=value;
      break;
    case 132:
      sendLabel=value;
      break;
    case 133:
      smsBackLabel=value;
      break;
    case 134:
      numberLabel=value;
      break;
    case 135:
      lengthLabel=value;
      break;
    case 136:
      smsHint=value;
      break;
    case 137:
      noNumberAlert=value;
      break;
    case 138:
      sentAlert=value;
      break;
    case 139:
      alertTitle=value;
      break;
    case 140:
      clockOffsetLabel=value;
      break;
    case 141:
      newListTitle=value;
      break;
    case 142:
      newListOkLabel=value;
      break;
    case 143:
      newListBackLabel=value;
      break;
    case 144:
      noNameAlert=value;
      break;
    case 145:
      listExistsAlert=value;
      break;
    case 146:
      cannotCreateAlert=value;
      break;
    case 147:
      endMark=value;
      break;
    }
  }
  /**
   * Returns the help text stream for a language index, or null when the resource is missing or the
   * lookup throws, as for an index outside languageCodes. The stream is left open for the caller
   * to close.
   */
  public static InputStream openHelp(int language){
    InputStream stream=null;
    try{
          // The lookup goes through the String class; the leading '/' makes the path absolute
          // rather than relative to that class's package.
          stream=((new String("AAA")).getClass()).getResourceAsStream("/lang/"+languageCodes[language]+"/help.txt");
    }
    catch(Exception e){
    }
    return stream;
  }
  /**
   * Measures help.txt for a language by skipping through it. Returns the byte count, or -1 if the
   * file is missing or any step throws.
   */
  public static int getHelpLength(int language){
    InputStream stream=null;
    long result=0;
    try{
          stream=((new String("AAA")).getClass()).getResourceAsStream("/lang/"+languageCodes[language]+"/help.txt");
          if(stream==null)
            return -1;
          // result grows by each skip count until a skip returns 0 or less. For a 9000-byte file
          // the skips return 8192, 808 and 0, so result is 9000.
          for(long i=1;i>0;result+=i)
            i=stream.skip(8192);
          stream.close();
    }
    catch(Exception e){
      result=-1;
    }
    // The long total is cast to int, which is exact only below 2^31 bytes.
    return (int)result;
  }

  /**
   * Reads stream until it ends or data is full but for its last two bytes, which are kept for the
   * terminator the loaders add. Returns the number of bytes read.
   */
  private static int readAll(InputStream stream, byte[] data) throws IOException{
    int length=0;
    // Each read asks only for the room left before the two reserved bytes, and a return of 0 or -1
    // (end of stream) ends the loop.
    for(int n;length<data.length-2 && (n=stream.read(data,length,data.length-2-length))>0;)
      length+=n;
    return length;
  }

  /**
   * Set by loadLanguages. languageCount counts the non-empty lines of lang.ini, and the two arrays
   * hold each line's code and name at the same index in file order. loadStrings and the help
   * methods index them by language number.
   */
  public static int languageCount;
  public static String[] languageCodes;
  public static String[] languageNames;

  public static void loadLanguages(){
    try{
     // At most 254 bytes are read, so only about 126 two-byte characters of lang.ini are parsed;
     // anything beyond that is dropped.
     byte[] data=new byte[256];
     char[] text=new char[128];
     int size=0;
     int ch=0;
     InputStream languageFile=null;
     int length;
     // If lang.ini is missing, the stream is null and readAll throws, so the catch leaves
     // languageCount and both arrays as they were.
     languageFile=((new String("AAA")).getClass()).getResourceAsStream("/lang/lang.ini");
     length=readAll(languageFile,data);
     if(languageFile!=null)
      languageFile.close();
     // Adds a trailing newline character (bytes 10, 0 in little-endian order) so the last line is
     // counted even without its own line break, in the two bytes left free after the data.
     data[length+1]=0;
     data[length]=10;
     length+=2;

     languageCount=0;
     // Starts at byte 2, past the byte-order mark, and rebuilds each character from a low byte and
     // a high byte. Java bytes are signed, so negatives get 256 added: bytes 0x41 and 0x00 give
     // 65, 'A', and a low byte read as -23 becomes 233.
     for(int i=2;i<length;i+=2){
      int ch1=data[i];
      int ch2=data[i+1];
      if(ch2<0)
       ch2+=256;
      if(ch1<0)
       ch1+=256;
      ch=(ch2<<8)+ch1;
      // Each line feed counts one language, including the one appended above. Carriage returns are
      // dropped, so CRLF and LF files parse alike.
      if(ch=='\n')
       ++languageCount;
      if(ch!='\r'){
       text[size++]=(char)ch;
       ch=0;
      }
     }
    // The arrays are sized before blank lines are subtracted, so they can be longer than
    // languageCount. Two languages in a file that ends with its own newline count three line
    // feeds, giving arrays of length 3 and a final languageCount of 2.
    languageCodes=new String[languageCount];
    languageNames=new String[languageCount];
    int i=0;
    int lineStart=0;
    for(int j=lineStart;j<size;++j){
      if(text[j]=='\n'){
        int lineEnd=j;
        // A blank line holds no language and is taken off the count. A non-empty line is split at
        // its first comma, so "en,English" gives code "en" and name "English"; a line without a
        // comma fills no slot.
        if((lineEnd-lineStart)!=0){
          for(int k=lineStart;k<lineEnd;++k)
           if(text[k]==','){
            languageCodes[i]=String.valueOf(text,lineStart,(k-lineStart));
            languageNames[i]=String.valueOf(text,k+1,(lineEnd-k-1));
            System.out.println(languageCodes[i]+":"+languageNames[i]);
            ++i;
            break;
          }
        }
        else
          --languageCount;
        lineStart=lineEnd+1;
        // j is set one before the next line's start because the loop's ++j runs next.
        j=lineStart-1;
      }
    }
    System.out.println(languageCount+" Languages.");
    System.out.println(languageNames[0]);
    }
      catch(Exception e){
    }
   }
   /**
    * Loads the strings of one language and returns the index actually used; an index outside 0 to
    * languageCount-1 falls back to 0. If the file is missing or a read fails, the exception is
    * caught and the fields keep their earlier values.
    */
   public static int loadStrings(int language){
    // At most 4094 bytes are read, which gives at most 2046 characters after the byte-order mark;
    // the last two bytes of the buffer are kept for the terminator.
    byte[] data=new byte[4096];
    char[] text=new char[2048];
    int size=0;
    int ch=0;
    if(language<0 || language>=languageCount)
     language=0;
    try{
     InputStream strings=null;
     int length;
     // This reads languageCodes, so loadLanguages must have run. Before it has, languageCount is 0
     // and the array is null, so the catch returns 0 without loading anything.
     strings=((new String("AAA")).getClass()).getResourceAsStream("/lang/"+languageCodes[language]+"/strings.lng");
     length=readAll(strings,data);
     if(strings!=null)
      strings.close();
     data[length+1]=0;
     data[length]=10;
     length+=2;

     // Decodes the same way as loadLanguages but counts nothing; only carriage returns are
     // dropped.
     for(int i=2;i<length;i+=2){
      int ch1=data[i];
      int ch2=data[i+1];
      if(ch2<0)
       ch2+=256;
      if(ch1<0)
       ch1+=256;
      ch=(ch2<<8)+ch1;
      if(ch!='\r'){
       text[size++]=(char)ch;
       ch=0;
      }
     }
    int i=0;
    int lineStart=0;
    for(int j=lineStart;j<size;++j){
      if(text[j]=='\n'){
        int lineEnd=j;
        setLine(i,String.valueOf(text,lineStart,(lineEnd-lineStart)));
        lineStart=lineEnd+1;
        j=lineStart-1;
        ++i;
      }
    }
    // i is the number of lines handed to setLine; it is only printed.
    System.out.println(i+" Lines.");
    }
      catch(Exception e){
    }
    return language;
  }
}
