package elsarex;

public class LocalizedStrings {
  public static java.lang.String alertTitle;
  public static java.lang.String text24;
  public static java.lang.String text22;
  public static java.lang.String text23;
  public static java.lang.String text29;
  public static java.lang.String text25;
  public static java.lang.String text28;
  public static java.lang.String text21;
  public static java.lang.String text26;
  public static java.lang.String text147;
  public static java.lang.String text20;
  public static java.lang.String text27;
  public static java.lang.String text76;
  public static java.lang.String text75;
  public static java.lang.String text32;
  public static java.lang.String text69;
  public static java.lang.String text70;
  public static java.lang.String text67;
  public static java.lang.String text58;
  public static java.lang.String text57;
  public static java.lang.String text60;
  public static java.lang.String text72;
  public static java.lang.String text73;
  public static java.lang.String text74;
  public static java.lang.String text56;
  public static java.lang.String text59;
  public static java.lang.String text68;
  public static java.lang.String text71;
  public static java.lang.String text65;
  public static java.lang.String text66;
  public static java.lang.String text61;
  public static java.lang.String text62;
  public static java.lang.String text63;
  public static java.lang.String text64;
  public static java.lang.String text82;
  public static java.lang.String text83;
  public static java.lang.String text33;
  public static java.lang.String text48;
  public static java.lang.String text45;
  public static java.lang.String text39;
  public static java.lang.String text44;
  public static java.lang.String text46;
  public static java.lang.String text42;
  public static java.lang.String text47;
  public static java.lang.String text41;
  public static java.lang.String text53;
  public static java.lang.String text51;
  public static java.lang.String text52;
  public static java.lang.String text50;
  public static java.lang.String text49;
  public static java.lang.String text40;
  public static java.lang.String text43;
  public static java.lang.String text81;
  public static java.lang.String text36;
  public static java.lang.String text35;
  public static java.lang.String text37;
  public static java.lang.String text38;
  public static java.lang.String text80;
  public static java.lang.String text79;
  public static java.lang.String text55;
  public static java.lang.String text31;
  public static java.lang.String text34;
  public static java.lang.String text84;
  public static java.lang.String text77;
  public static java.lang.String text54;
  public static java.lang.String text140;
  public static java.lang.String text30;
  public static java.lang.String text78;
  public static java.lang.String text143;
  public static java.lang.String text146;
  public static java.lang.String text145;
  public static java.lang.String text144;
  public static java.lang.String text142;
  public static java.lang.String text141;
  public static java.lang.String text114;
  public static java.lang.String text113;
  public static java.lang.String text119;
  public static java.lang.String text116;
  public static java.lang.String text115;
  public static java.lang.String text117;
  public static java.lang.String text112;
  public static java.lang.String text120;
  public static java.lang.String text118;
  public static java.lang.String text111;
  public static java.lang.String text9;
  public static java.lang.String text8;
  public static java.lang.String text133;
  public static java.lang.String text134;
  public static java.lang.String text136;
  public static java.lang.String text137;
  public static java.lang.String text132;
  public static java.lang.String text135;
  public static java.lang.String text138;
  public static java.lang.String text131;
  public static java.lang.String text15;
  public static java.lang.String text18;
  public static java.lang.String text16;
  public static java.lang.String text19;
  public static java.lang.String text17;
  public static java.lang.String text13;
  public static java.lang.String text14;
  public static java.lang.String text11;
  public static java.lang.String text12;
  public static java.lang.String text10;
  public static java.lang.String text5;
  public static java.lang.String text2;
  public static java.lang.String text7;
  public static java.lang.String text6;
  public static java.lang.String text1;
  public static java.lang.String text3;
  public static java.lang.String text4;
  public static java.lang.String text0;
  public static java.lang.String text100;
  public static java.lang.String text97;
  public static java.lang.String playingTitle;
  public static java.lang.String editLabel;
  public static java.lang.String backLabel;
  public static java.lang.String text106;
  public static java.lang.String text103;
  public static java.lang.String clearLabel;
  public static java.lang.String deleteLabel;
  public static java.lang.String stopLabel;
  public static java.lang.String openLabel;
  public static java.lang.String moveDownLabel;
  public static java.lang.String moveUpLabel;
  public static java.lang.String selectLabel;
  public static java.lang.String returnLabel;
  public static java.lang.String countSuffix;
  public static java.lang.String text96;
  public static java.lang.String listTitle;
  public static java.lang.String fileListTitle;
  public static java.lang.String playLabel;
  public static java.lang.String countPrefix;
  public static java.lang.String text86;
  public static java.lang.String text87;
  public static java.lang.String text85;
  public static java.lang.String text88;
  public static java.lang.String closeLabel;
  public static java.lang.String prevPageLabel;
  public static java.lang.String pageNumberLabel;
  public static java.lang.String nextPageLabel;
  public static java.lang.String applyLabel;
  public static java.lang.String pageJumpTitle;
  public static java.lang.String waitText;
  public static java.lang.String cancelLabel;
  public static java.lang.String okLabel;
  public static java.lang.String messageTitle;
  /**
   * Stores one line of the strings file into the field for that line index, so the file's line
   * order must match these cases exactly. Null or empty values become a single space, so no field
   * set here is ever null or empty. Line 108 also writes backLabel, so a later line 108 overwrites
   * what line 95 set. Indexes outside 0 to 147 are ignored without error.
   */
  private static void  setLine(int line, java.lang.String value){
    if(value==null || value.equals(""))
      value=" ";
    switch(line){
    case 0:
      text0=value;
      break;
    case 1:
      text1=value;
      break;
    case 2:
      text2=value;
      break;
    case 3:
      text3=value;
      break;
    case 4:
      text4=value;
      break;
    case 5:
      text5=value;
      break;
    case 6:
      text6=value;
      break;
    case 7:
      text7=value;
      break;
    case 8:
      text8=value;
      break;
    case 9:
      text9=value;
      break;
    case 10:
      text10=value;
      break;
    case 11:
      text11=value;
      break;
    case 12:
      text12=value;
      break;
    case 13:
      text13=value;
      break;
    case 14:
      text14=value;
      break;
    case 15:
      text15=value;
      break;
    case 16:
      text16=value;
      break;
    case 17:
      text17=value;
      break;
    case 18:
      text18=value;
      break;
    case 19:
      text19=value;
      break;
    case 20:
      text20=value;
      break;
    case 21:
      text21=value;
      break;
    case 22:
      text22=value;
      break;
    case 23:
      text23=value;
      break;
    case 24:
      text24=value;
      break;
    case 25:
      text25=value;
      break;
    case 26:
      text26=value;
      break;
    case 27:
      text27=value;
      break;
    case 28:
      text28=value;
      break;
    case 29:
      text29=value;
      break;
    case 30:
      text30=value;
      break;
    case 31:
      text31=value;
      break;
    case 32:
      text32=value;
      break;
    case 33:
      text33=value;
      break;
    case 34:
      text34=value;
      break;
    case 35:
      text35=value;
      break;
    case 36:
      text36=value;
      break;
    case 37:
      text37=value;
      break;
    case 38:
      text38=value;
      break;
    case 39:
      text39=value;
      break;
    case 40:
      text40=value;
      break;
    case 41:
      text41=value;
      break;
    case 42:
      text42=value;
      break;
    case 43:
      text43=value;
      break;
    case 44:
      text44=value;
      break;
    case 45:
      text45=value;
      break;
    case 46:
      text46=value;
      break;
    case 47:
      text47=value;
      break;
    case 48:
      text48=value;
      break;
    case 49:
      text49=value;
      break;
    case 50:
      text50=value;
      break;
    case 51:
      text51=value;
      break;
    case 52:
      text52=value;
      break;
    case 53:
      text53=value;
      break;
    case 54:
      text54=value;
      break;
    case 55:
      text55=value;
      break;
    case 56:
      text56=value;
      break;
    case 57:
      text57=value;
      break;
    case 58:
      text58=value;
      break;
    case 59:
      text59=value;
      break;
    case 60:
      text60=value;
      break;
    case 61:
      text61=value;
      break;
    case 62:
      text62=value;
      break;
    case 63:
      text63=value;
      break;
    case 64:
      text64=value;
      break;
    case 65:
      text65=value;
      break;
    case 66:
      text66=value;
      break;
    case 67:
      text67=value;
      break;
    case 68:
      text68=value;
      break;
    case 69:
      text69=value;
      break;
    case 70:
      text70=value;
      break;
    case 71:
      text71=value;
      break;
    case 72:
      text72=value;
      break;
    case 73:
      text73=value;
      break;
    case 74:
      text74=value;
      break;
    case 75:
      text75=value;
      break;
    case 76:
      text76=value;
      break;
    case 77:
      text77=value;
      break;
    case 78:
      text78=value;
      break;
    case 79:
      text79=value;
      break;
    case 80:
      text80=value;
      break;
    case 81:
      text81=value;
      break;
    case 82:
      text82=value;
      break;
    case 83:
      text83=value;
      break;
    case 84:
      text84=value;
      break;
    case 85:
      text85=value;
      break;
    case 86:
      text86=value;
      break;
    case 87:
      text87=value;
      break;
    case 88:
      text88=value;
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
      stopLabel=value;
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
      text100=value;;
      break;
    case 101:
      selectLabel=value;;
      break;
    case 102:
      editLabel=value;;
      break;
    case 103:
      text103=value;;
      break;
    case 104:
      moveUpLabel=value;;
      break;
    case 105:
      moveDownLabel=value;;
      break;
    case 106:
      text106=value;;
      break;
    case 107:
      returnLabel=value;
      break;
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
      text111=value;
      break;
    case 112:
      text112=value;
      break;
    case 113:
      text113=value;
      break;
    case 114:
      text114=value;
      break;
    case 115:
      text115=value;
      break;
    case 116:
      text116=value;
      break;
    case 117:
      text117=value;
      break;
    case 118:
      text118=value;
      break;
    case 119:
      text119=value;
      break;
    case 120:
      text120=value;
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
      prevPageLabel=value;
      break;
    case 125:
      nextPageLabel=value;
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
      text131=value;
      break;
    case 132:
      text132=value;
      break;
    case 133:
      text133=value;
      break;
    case 134:
      text134=value;
      break;
    case 135:
      text135=value;
      break;
    case 136:
      text136=value;
      break;
    case 137:
      text137=value;
      break;
    case 138:
      text138=value;
      break;
    case 139:
      alertTitle=value;
      break;
    case 140:
      text140=value;
      break;
    case 141:
      text141=value;
      break;
    case 142:
      text142=value;
      break;
    case 143:
      text143=value;
      break;
    case 144:
      text144=value;
      break;
    case 145:
      text145=value;
      break;
    case 146:
      text146=value;
      break;
    case 147:
      text147=value;
      break;
    }
  }
  /**
   * Returns the help resource stream for the given language index, or null when the resource is
   * absent or any exception occurs. The caller owns the returned stream and must close it.
   */
  public static java.io.InputStream openHelp(int language){
    java.io.InputStream stream=null;
    try{
          stream=((new java.lang.String("AAA")).getClass()).getResourceAsStream("/lang/"+languageCodes[language]+"/help.txt");
    }
    catch(java.lang.Exception e){
    }
    return stream;
  }
  /**
   * Measures the help resource by skipping through it in 8192-byte steps. Returns -1 if the
   * resource is absent or reading fails. The long total is cast to int, so a resource over the int
   * range would wrap.
   */
  public static int getHelpLength(int language){
    java.io.InputStream stream=null;
    long result=0;
    try{
          stream=((new java.lang.String("AAA")).getClass()).getResourceAsStream("/lang/"+languageCodes[language]+"/help.txt");
          if(stream==null)
            return -1;
          // The loop adds each skip count to the total and stops once skip returns 0 or less. The
          // first step starts at 1 only so the condition passes, and that 1 is added to the result
          // too, so a 100-byte file reports 101.
          for(long i=1;i>0;result+=i)
            i=stream.skip(8192);
          stream.close();
    }
    catch(java.lang.Exception e){
      result=-1;
    }
    return (int)result;
  }

  public static int languageCount;
  public static java.lang.String[] languageCodes;
  public static java.lang.String[] languageNames;

  public static void loadLanguages(){
    try{
     // At most 254 bytes are read, so only about 126 two-byte characters of lang.ini are parsed;
     // anything beyond that is dropped.
     byte[] data=new byte[256];
     char[] text=new char[128];
     int size=0;
     int ch=0;
     java.io.InputStream languageFile=null;
     int length;
     languageFile=((new java.lang.String("AAA")).getClass()).getResourceAsStream("/lang/lang.ini");
     // The null check comes after the read, so a missing lang.ini throws here. The exception is
     // swallowed, and languageCodes stays unset.
     length=0;
     for(int n;length<data.length-2 && (n=languageFile.read(data,length,data.length-2-length))>0;)
      length+=n;
     if(languageFile!=null)
      languageFile.close();
     // Adds a trailing newline character (bytes 10, 0 in little-endian order) so the last line is
     // counted even without its own line break, in the two bytes left free after the data.
     data[length+1]=0;
     data[length]=10;
     length+=2;

     languageCount=0;
     // Decodes the data as UTF-16 little-endian and starts at byte 2, which skips a two-byte
     // byte-order mark. Each byte is made unsigned before combining; for example, bytes 0x41, 0x00
     // give 'A'. Carriage returns are dropped, so CRLF and LF lines parse the same way.
     for(int i=2;i<length;i+=2){
      int ch1=data[i];
      int ch2=data[i+1];
      if(ch2<0)
       ch2+=256;
      if(ch1<0)
       ch1+=256;
      ch=(ch2<<8)+ch1;
      if(ch=='\n')
       ++languageCount;
      if(ch!='\r'){
       text[size++]=(char)ch;
       ch=0;
      }
     }
    languageCodes=new java.lang.String[languageCount];
    languageNames=new java.lang.String[languageCount];
    int i=0;
    int lineStart=0;
    // Each non-empty line is split at its first comma into a code and a display name, as in
    // "en,English". A non-empty line with no comma still counts as a language but leaves its array
    // slots null.
    for(int j=lineStart;j<size;++j){
      if(text[j]=='\n'){
        int lineEnd=j;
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
        // Because the loop header adds one, j resumes at the character after the newline.
        j=lineStart-1;
      }
    }
    System.out.println(languageCount+" Languages.");
    // This throws if no languages were found; the empty catch then hides it.
    System.out.println(languageNames[0]);
    }
      catch(java.lang.Exception e){
    }
   }
   /**
    * Loads strings.lng for the chosen language into the static fields, one line per field. An
    * out-of-range index falls back to language 0, and the index actually used is returned. Any
    * failure is silently ignored, which leaves earlier values in the fields.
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
     java.io.InputStream strings=null;
     int length;
     strings=((new java.lang.String("AAA")).getClass()).getResourceAsStream("/lang/"+languageCodes[language]+"/strings.lng");
     length=0;
     for(int n;length<data.length-2 && (n=strings.read(data,length,data.length-2-length))>0;)
      length+=n;
     if(strings!=null)
      strings.close();
     // The same UTF-16LE decoding as loadLanguages. The added newline ensures the final line
     // reaches setLine.
     data[length+1]=0;
     data[length]=10;
     length+=2;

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
        // The line index i is the field key, so a blank line still uses up an index and becomes a
        // single space.
        setLine(i,String.valueOf(text,lineStart,(lineEnd-lineStart)));
        lineStart=lineEnd+1;
        j=lineStart-1;
        ++i;
      }
    }
    System.out.println(i+" Lines.");
    }
      catch(java.lang.Exception e){
    }
    return language;
  }
}
