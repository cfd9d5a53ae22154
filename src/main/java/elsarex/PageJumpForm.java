/*
 * Lets the user jump to the first page, the last page or a typed page number on the lyric page
 * screen; every command then returns to that screen in its current text mode.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PageJumpForm extends Form implements CommandListener {
	private Command lastPageCommand;
	private Command firstPageCommand;
	private TextField pageField;

	public void commandAction(Command c, Displayable d){
		// First and Last are ITEM commands, so they are matched by identity before the type tests
		// that catch Apply and Back.
		if(c==firstPageCommand){
			// -1 selects the first page
			ElsaRex.instance.lyricPageScreen.showPage(-1);
		}
		else if(c==lastPageCommand){
			// -2 selects the last page
			ElsaRex.instance.lyricPageScreen.showPage(-2);
		}
		else if(c.getCommandType()==Command.SCREEN){
			// The field is one-based and showPage takes a zero-based index, so entering 5 shows
			// index 4.
			ElsaRex.instance.lyricPageScreen.showPage(MainScreen.parseNumber(pageField.getString())-1);
		}
		else if(c.getCommandType()==Command.BACK){
		
		}
		ElsaRex.instance.showLyricPage(ElsaRex.instance.lyricPageScreen.getTextMode());
	}
	public PageJumpForm(){
		super(LocalizedStrings.pageJumpTitle);
		setCommandListener(this);
		addCommand(new Command(LocalizedStrings.applyLabel, Command.SCREEN, 1));
		firstPageCommand=new Command(LocalizedStrings.firstPageLabel, Command.ITEM, 2);
		addCommand(firstPageCommand);
		lastPageCommand=new Command(LocalizedStrings.lastPageLabel, Command.ITEM, 3);
		addCommand(lastPageCommand);
		addCommand(new Command(LocalizedStrings.closeLabel, Command.BACK, 98));
		pageField=new TextField(LocalizedStrings.pageNumberLabel,"",10,TextField.NUMERIC);
		append(pageField);
	}
}
