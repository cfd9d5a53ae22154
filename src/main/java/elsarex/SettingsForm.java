/*
 * Builds a settings form of choice groups and connects it to the screens held by ElsaRex.instance.
 * On OK, commandAction reads each selected index, turns it into a stored value such as
 * milliseconds, seconds or an hour offset, and passes it to mainScreen or lyricPageScreen. On BACK
 * it returns to the main screen and applies nothing. populateFromSettings does the reverse,
 * turning the stored values back into indices. Both directions depend on the entry order appended
 * in the constructor, so the order and the two mappings must change together.
 */
package elsarex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form
  implements CommandListener
{
  /**
   * Each group's entry position is the encoding shared by commandAction and populateFromSettings,
   * so reordering entries changes what gets stored.
   */
  private ChoiceGroup optionsGroup;
  private ChoiceGroup intervalGroup;
  private ChoiceGroup colorGroup;
  private ChoiceGroup flagsGroup;
  private ChoiceGroup fontGroup;
  private ChoiceGroup languageGroup;
  private ChoiceGroup durationGroup;
  private ChoiceGroup alignGroup;
  private ChoiceGroup scrollGroup;
  private ChoiceGroup themeGroup;
  private ChoiceGroup offsetGroup;
  private ChoiceGroup backgroundGroup;
  private ChoiceGroup refreshGroup;

  public SettingsForm()
  {
    super(LocalizedStrings.settingsTitle);

    setCommandListener(this);
    // commandAction tells the two commands apart only by their types.
    addCommand(new Command(LocalizedStrings.settingsOkLabel, Command.OK, 1));
    addCommand(new Command(LocalizedStrings.settingsBackLabel, Command.BACK, 98));

    this.languageGroup = new ChoiceGroup(LocalizedStrings.languageLabel, Choice.EXCLUSIVE);
    // An exception while appending is swallowed and leaves only the names added so far.
    // populateFromSettings bounds the saved language by the group's size rather than by
    // languageCount.
    try {
      for (int i = 0; i < LocalizedStrings.languageCount; i++)
        this.languageGroup.append(LocalizedStrings.languageNames[i], null);
    }
    catch (Exception e) {
    }
    append(this.languageGroup);

    // Four entries, indices 0 to 3, which is the range populateFromSettings accepts for getAlign.
    this.alignGroup = new ChoiceGroup(LocalizedStrings.rowsLabel, Choice.POPUP);
    this.alignGroup.append(LocalizedStrings.alignLeft, null);
    this.alignGroup.append(LocalizedStrings.alignCentre, null);
    this.alignGroup.append(LocalizedStrings.alignRight, null);
    this.alignGroup.append(LocalizedStrings.alignAuto, null);
    append(this.alignGroup);

    // Nine entries, indices 0 to 8, matching the range checked in populateFromSettings.
    this.themeGroup = new ChoiceGroup(LocalizedStrings.themeLabel, Choice.POPUP);
    this.themeGroup.append(LocalizedStrings.themeWhite, null);
    this.themeGroup.append(LocalizedStrings.themeBlack, null);
    this.themeGroup.append(LocalizedStrings.themeNavy, null);
    this.themeGroup.append(LocalizedStrings.themeCream, null);
    this.themeGroup.append(LocalizedStrings.themeLilac, null);
    this.themeGroup.append(LocalizedStrings.themeMint, null);
    this.themeGroup.append(LocalizedStrings.themeRose, null);
    this.themeGroup.append(LocalizedStrings.themeNight, null);
    this.themeGroup.append(LocalizedStrings.themeOrange, null);
    append(this.themeGroup);

    this.backgroundGroup = new ChoiceGroup(LocalizedStrings.skinImageLabel, Choice.POPUP);
    this.backgroundGroup.append(LocalizedStrings.skinImageOff, null);
    this.backgroundGroup.append(LocalizedStrings.skinImageTopLeft, null);
    this.backgroundGroup.append(LocalizedStrings.skinImageCentred, null);
    this.backgroundGroup.append(LocalizedStrings.skinImageTiled, null);
    append(this.backgroundGroup);

    // A single checkbox whose state is inverted when it is passed to setScrollOff and inverted
    // again when it is read back.
    this.scrollGroup = new ChoiceGroup(LocalizedStrings.listLabel, Choice.MULTIPLE);
    this.scrollGroup.append(LocalizedStrings.wrapRoundLabel, null);
    append(this.scrollGroup);

    this.flagsGroup = new ChoiceGroup(LocalizedStrings.readerLabel, Choice.MULTIPLE);
    this.flagsGroup.append(LocalizedStrings.skipLineBreaksLabel, null);
    this.flagsGroup.append(LocalizedStrings.breakWordsLabel, null);
    this.flagsGroup.append(LocalizedStrings.scrollBarLabel, null);
    append(this.flagsGroup);

    this.fontGroup = new ChoiceGroup(LocalizedStrings.fontLabel, Choice.POPUP);
    this.fontGroup.append(LocalizedStrings.fontMedium, null);
    this.fontGroup.append(LocalizedStrings.fontMediumBold, null);
    this.fontGroup.append(LocalizedStrings.fontSmall, null);
    this.fontGroup.append(LocalizedStrings.fontSmallBold, null);
    this.fontGroup.append(LocalizedStrings.fontLarge, null);
    this.fontGroup.append(LocalizedStrings.fontLargeBold, null);
    append(this.fontGroup);

    this.colorGroup = new ChoiceGroup(LocalizedStrings.coloursLabel, Choice.POPUP);
    this.colorGroup.append(LocalizedStrings.blackOnWhite, null);
    this.colorGroup.append(LocalizedStrings.whiteOnBlack, null);
    this.colorGroup.append(LocalizedStrings.whiteOnNavy, null);
    this.colorGroup.append(LocalizedStrings.blackOnYellow, null);
    this.colorGroup.append(LocalizedStrings.blackOnLilac, null);
    this.colorGroup.append(LocalizedStrings.blackOnGreen, null);
    this.colorGroup.append(LocalizedStrings.blackOnPaleYellow, null);
    append(this.colorGroup);

    // Entry n (n > 0) stands for 2 * n seconds
    this.intervalGroup = new ChoiceGroup(LocalizedStrings.autoPageLabel, Choice.POPUP);
    this.intervalGroup.append(LocalizedStrings.autoPageOff, null);
    // Appends 2, 4, up to 20 seconds, so with the off entry there are 11 entries, indices 0 to 10.
    for (int i = 2; i <= 20; i += 2) {
      this.intervalGroup.append(i + LocalizedStrings.secondsUnit, null);
    }
    append(this.intervalGroup);

    this.refreshGroup = new ChoiceGroup(LocalizedStrings.refreshLabel, Choice.POPUP);
    // The values 10, 15, 30 and 60 are written out again in both mapping methods, and those copies
    // must match these labels.
    this.refreshGroup.append("10" + LocalizedStrings.secondsUnit, null);
    this.refreshGroup.append("15" + LocalizedStrings.secondsUnit, null);
    this.refreshGroup.append("30" + LocalizedStrings.secondsUnit, null);
    this.refreshGroup.append("60" + LocalizedStrings.secondsUnit, null);
    append(this.refreshGroup);

    this.durationGroup = new ChoiceGroup(LocalizedStrings.autoExitLabel, Choice.POPUP);
    this.durationGroup.append(LocalizedStrings.autoExitOff, null);
    // Eight entries, indices 0 to 7, which commandAction converts to 0, 60, 120, 300, 600, 1200,
    // 1800 and 3600 seconds.
    this.durationGroup.append("1" + LocalizedStrings.minutesUnit, null);
    this.durationGroup.append("2" + LocalizedStrings.minutesUnit, null);
    this.durationGroup.append("5" + LocalizedStrings.minutesUnit, null);
    this.durationGroup.append("10" + LocalizedStrings.minutesUnit, null);
    this.durationGroup.append("20" + LocalizedStrings.minutesUnit, null);
    this.durationGroup.append("30" + LocalizedStrings.minutesUnit, null);
    this.durationGroup.append("60" + LocalizedStrings.minutesUnit, null);
    append(this.durationGroup);

    // Entries: 0, +1..+12, then -12..-1
    this.offsetGroup = new ChoiceGroup(LocalizedStrings.clockOffsetLabel, Choice.POPUP);
    this.offsetGroup.append("0", null);
    // Together the two loops give 25 entries: index 0 is zero, 1 to 12 are +1 to +12, and 13 to 24
    // are -12 to -1.
    for (int i = 1; i <= 12; i++) {
      this.offsetGroup.append("+" + i, null);
    }
    for (int i = 12; i >= 1; i--) {
      this.offsetGroup.append("-" + i, null);
    }
    append(this.offsetGroup);

    this.optionsGroup = new ChoiceGroup(LocalizedStrings.optionsLabel, Choice.MULTIPLE);
    this.optionsGroup.append(LocalizedStrings.playAtStartLabel, null);
    append(this.optionsGroup);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // Commands are told apart only by type, so any other type falls through both branches and does
    // nothing.
    if (command.getCommandType() == Command.OK)
    {
      int i = this.themeGroup.getSelectedIndex();
      ElsaRex.instance.mainScreen.setTheme(i);

      i = this.alignGroup.getSelectedIndex();
      ElsaRex.instance.mainScreen.setAlign(i);

      i = this.backgroundGroup.getSelectedIndex();
      ElsaRex.instance.mainScreen.setBackground(i);

      // A checked box becomes setScrollOff(false), and an unchecked box becomes true.
      boolean selected = !this.scrollGroup.isSelected(0);
      ElsaRex.instance.mainScreen.setScrollOff(selected);

      // Both wrap flags go through one call, so they are set together.
      selected = this.flagsGroup.isSelected(0);
      boolean secondSelected = this.flagsGroup.isSelected(1);
      ElsaRex.instance.lyricPageScreen.setWrapOptions(selected, secondSelected);

      selected = this.flagsGroup.isSelected(2);
      ElsaRex.instance.lyricPageScreen.setShowScrollbar(selected);

      i = this.fontGroup.getSelectedIndex();
      ElsaRex.instance.lyricPageScreen.setFontIndex(i);

      i = this.colorGroup.getSelectedIndex();
      ElsaRex.instance.lyricPageScreen.setColorScheme(i);

      i = this.intervalGroup.getSelectedIndex();
      // Multiplying the index by 2000 gives milliseconds. Index 3, labelled 6 seconds, stores
      // 6000, and index 0 stores 0.
      ElsaRex.instance.lyricPageScreen.setPageDelay(i * 2000);

      i = this.refreshGroup.getSelectedIndex();
      // Maps index 0 to 3 to 10, 15, 30 or 60. Any other index, including -1 when nothing is
      // selected, falls through to 10.
      int j = i == 3 ? 60 : i == 2 ? 30 : i == 1 ? 15 : 10;
      ElsaRex.instance.mainScreen.setRefresh(j);

      i = this.durationGroup.getSelectedIndex();
      // For example, index 4, labelled 10 minutes, gives 600. An unmatched index gives 0, the off
      // entry.
      int k = i == 7 ? 3600 : i == 6 ? 1800 : i == 5 ? 1200 : i == 4 ? 600 : i == 3 ? 300 : i == 2 ? 120 : i == 1 ? 60 : 0;
      ElsaRex.instance.mainScreen.setDuration(k);
      // The same number of seconds goes to both screens.
      ElsaRex.instance.lyricPageScreen.setTimeoutSec(k);

      selected = this.optionsGroup.isSelected(0);
      ElsaRex.instance.mainScreen.setPlayAtStart(selected);

      i = this.offsetGroup.getSelectedIndex();
      // Indices above 12 map back to negative hours. Index 13 gives 13 - 25 = -12, and index 24
      // gives -1.
      int m = i <= 12 ? i : i - 25;
      ElsaRex.instance.lyricPageScreen.setTimeOffset(m);

      i = this.languageGroup.getSelectedIndex();
      // This comparison must run before setLanguage, because it compares the new choice with the
      // language still stored. A change shows the restart alert, which then leads to mainMenu.
      if (i != ElsaRex.instance.lyricPageScreen.getLanguage())
        ElsaRex.instance.showAlert(LocalizedStrings.restartAlert, ElsaRex.instance.mainMenu);
      else {
        ElsaRex.instance.showMain();
      }

      // The language is stored whichever screen was shown.
      ElsaRex.instance.lyricPageScreen.setLanguage(i);
    }
    else if (command.getCommandType() == Command.BACK) {
      ElsaRex.instance.showMain();
    }
  }

  /**
   * Selects the entries that match the values currently stored on both screens. Until this runs,
   * the groups keep their construction defaults, so it should be called before the form is shown.
   * A value outside a group's index range leaves that group's selection unchanged.
   */
  public void populateFromSettings()
  {
    int i = ElsaRex.instance.lyricPageScreen.getLanguage();
    // The bound uses size() because the constructor may have appended fewer languages than
    // languageCount.
    if ((i >= 0) && (i < this.languageGroup.size())) {
      this.languageGroup.setSelectedIndex(i, true);
    }

    i = ElsaRex.instance.mainScreen.getTheme();
    if ((i >= 0) && (i <= 8)) {
      this.themeGroup.setSelectedIndex(i, true);
    }

    i = ElsaRex.instance.mainScreen.getAlign();
    if ((i >= 0) && (i <= 3)) {
      this.alignGroup.setSelectedIndex(i, true);
    }

    i = ElsaRex.instance.mainScreen.getBackground();
    if ((i >= 0) && (i <= 3)) {
      this.backgroundGroup.setSelectedIndex(i, true);
    }

    // The checkbox is set to the opposite of isScrollOff, which undoes the inversion in
    // commandAction.
    this.scrollGroup.setSelectedIndex(0, !ElsaRex.instance.mainScreen.isScrollOff());

    this.flagsGroup.setSelectedIndex(0, ElsaRex.instance.lyricPageScreen.isSkipNewlines());
    this.flagsGroup.setSelectedIndex(1, ElsaRex.instance.lyricPageScreen.isWordWrap());
    this.flagsGroup.setSelectedIndex(2, ElsaRex.instance.lyricPageScreen.isShowScrollbar());

    i = ElsaRex.instance.lyricPageScreen.getFontIndex();
    if ((i >= 0) && (i <= 5)) {
      this.fontGroup.setSelectedIndex(i, true);
    }

    i = ElsaRex.instance.lyricPageScreen.getColorScheme();
    if ((i >= 0) && (i <= 6)) {
      this.colorGroup.setSelectedIndex(i, true);
    }

    // Integer division by 2000 reverses the interval mapping. For example, 6000 gives 3, and
    // values between steps round down.
    i = ElsaRex.instance.lyricPageScreen.getPageDelay() / 2000;
    if ((i >= 0) && (i <= 10)) {
      this.intervalGroup.setSelectedIndex(i, true);
    }

    i = ElsaRex.instance.mainScreen.getRefresh();
    // An unrecognised refresh value selects index 0, which shows 10 seconds.
    int j = i == 60 ? 3 : i == 30 ? 2 : i == 15 ? 1 : 0;
    this.refreshGroup.setSelectedIndex(j, true);

    i = ElsaRex.instance.mainScreen.getDuration();
    // An unrecognised duration selects index 0, the off entry, and is not bounds-checked.
    int k = i == 3600 ? 7 : i == 1800 ? 6 : i == 1200 ? 5 : i == 600 ? 4 : i == 300 ? 3 : i == 120 ? 2 : i == 60 ? 1 : 0;
    this.durationGroup.setSelectedIndex(k, true);

    i = ElsaRex.instance.lyricPageScreen.getTimeOffset();
    // Negative hours map to 25 + i. For example, -12 gives 13 and -1 gives 24. The offset is not
    // range-checked, so a value outside -12 to 12 gives an index beyond the group's 25 entries.
    int m = i >= 0 ? i : 25 + i;
    this.offsetGroup.setSelectedIndex(m, true);

    this.optionsGroup.setSelectedIndex(0, ElsaRex.instance.mainScreen.isPlayAtStart());
  }
}
