package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

////////////////////////////////////////////////////////////////////////////
// 留言输入界面
////////////////////////////////////////////////////////////////////////////
public class TextInputScreen extends TextBox implements CommandListener {

    /////////////////////////////////////////////////////////////////////////////
    // 功能：
    //    初始化
    // 输入：
    //    无
    // 输出：
    //    无
    /////////////////////////////////////////////////////////////////////////////
    public TextInputScreen() {
        // The box accepts at most 760 characters of any kind and starts empty.
        super(LocalizedStrings.messageTitle, "", 760, TextField.ANY);
        setCommandListener(this);
        addCommand(new Command(LocalizedStrings.okLabel, Command.OK, 1));
        addCommand(new Command(LocalizedStrings.cancelLabel, Command.BACK,
                98));
    }

    /////////////////////////////////////////////////////////////////////////////
    // 功能：
    //    处理留言界面事件
    // 输入：
    //    @param command : 输入命令
    //    @param screen : 画面
    // 输出：
    //    无
    /////////////////////////////////////////////////////////////////////////////
    public void commandAction(Command command, Displayable screen) {
        if (command.getCommandType() == Command.OK) {
            // The composer is shown first, which creates it if needed, so smsComposer is not null
            // when the message is set.
            ElsaRex.instance.showSmsComposer();
            // The typed text is passed as the message with an empty second argument.
            ElsaRex.instance.smsComposer.setMessage(this.getString(), "");
        } else if (command.getCommandType() == Command.BACK) {
            // Cancel leaves the text unsent and moves to the main menu.
            ElsaRex.instance.showMainMenu();
        }
    }
}
