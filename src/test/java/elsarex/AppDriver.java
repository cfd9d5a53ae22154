package elsarex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the app in headless MicroEmulator (shared/HOST.md) and works its screens as a person would:
 * keys, commands and list rows, through the javax.microedition types and MicroEmulator's bridge.
 * The app's classes there are not this test's copies, so MainScreen's state is read by reflection.
 * Run as a program, it starts the app on the same user.home (a restart) and prints what it shows.
 */
public class AppDriver {
    /**
     * user.home, which restart passes on to the child JVM.
     */
    static final File HOME = new File(System.getProperty("user.home"));
    /**
     * The emulator's memory card root. Files written under it are what the app sees.
     */
    static final File CARD = new File(HOME, ".microemulator/filesystem/c");
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        // Each test class starts with an empty memory card and record stores; a restart keeps them.
        if (System.getProperty("restart") == null) {
            delete(new File(HOME, ".microemulator"));
        }
        CARD.mkdirs();
    }

    static void start() throws Exception {
        final PrintStream stdout = System.out;
        // Copies everything the app prints into OUT, as well as to the real stdout.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                stdout.write(b);
                OUT.write(b);
            }
        }, true));
        // File record stores persist on disk across a restart. The FileSystem implementation
        // serves the app's file connections.
        Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "elsarex.ElsaRex"});
        waitFor(() -> is("MainScreen"));
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    static void write(String path, byte[] data) throws Exception {
        File f = new File(CARD, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** A MIDI file of one note, thirty seconds long: it plays in real time. */
    static byte[] midi() throws Exception {
        javax.sound.midi.Sequence sequence = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 24);
        javax.sound.midi.Track track = sequence.createTrack();
        track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(0x90, 0, 60, 64), 0));
        // Note off at tick 1440. At 24 ticks per quarter note and the default 120 beats a minute,
        // that is 60 quarters, or 30 s.
        track.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(0x80, 0, 60, 0), 24 * 60));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.sound.midi.MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }

    /** A short WAV file: under the null sound device it ends at once. */
    static byte[] wav() throws Exception {
        // 8000 Hz, 8-bit mono. 800 frames last 0.1 s.
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(
                new java.io.ByteArrayInputStream(new byte[800]), format, 800),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(CARD, path).toPath()), "UTF-8");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Tells whether the current screen is the app's class of that name. */
    static boolean is(String name) {
        Displayable d = current();
        return d != null && d.getClass().getName().equals("elsarex." + name);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // A 20 s limit. On timeout the message lists the rows when the screen is a list.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + current()
                        + (current() instanceof List ? " " + String.join("|", rows()) : ""));
            }
            Thread.sleep(20);
        }
        // Settling lets the event that made the condition true finish.
        settle();
    }

    /** Waits until the event queue has handled what was put in it before. */
    static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the countdown marks them
        // handled. The wait is capped at 10 s.
        display().getDisplay().callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /** Fires the current screen's command with that label. */
    static void command(String label) throws Exception {
        command(label, -1);
    }

    /** Fires the current screen's Back command, whatever the language. */
    static void back() throws Exception {
        command(null, Command.BACK);
    }

    static void command(String label, int type) throws Exception {
        Displayable d = current();
        java.util.Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            // With a null label only the type matches. With type -1, which no command has, only
            // the label counts.
            if (c.getLabel().equals(label) || c.getCommandType() == type) {
                display().commandAction(c, d);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits for an alert and dismisses it; returns its text. */
    static String alert() throws Exception {
        waitFor(() -> current() instanceof javax.microedition.lcdui.Alert);
        String text = ((javax.microedition.lcdui.Alert) current()).getString();
        command(null, Command.OK);
        return text;
    }

    static String[] rows() {
        List list = (List) current();
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    static int row(String text) {
        String[] rows = current() instanceof List ? rows() : new String[0];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Chooses a row of the current list, as the select key does. */
    static void choose(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        // An implicit list's select key fires SELECT_COMMAND on the selected row, which this
        // copies.
        display().commandAction(List.SELECT_COMMAND, list);
        settle();
    }

    /** Selects a row of the current list by its text. */
    static void select(String text) throws Exception {
        ((List) current()).setSelectedIndex(row(text), true);
    }

    /** Walks a file browser through the named rows, the last one a file or a folder. */
    static void browse(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            waitFor(() -> current() instanceof List && row(name) >= 0);
            choose(row(name));
        }
    }

    /** Opens the menu from a canvas (right soft key) or a list or form (Back), and chooses a row. */
    static void menu(int index) throws Exception {
        if (!is("MainMenu")) {
            if (current() instanceof javax.microedition.lcdui.Canvas) {
                key(-7);
            } else {
                back();
            }
        }
        // Back from some screens lands on MainScreen rather than the menu. Its right soft key then
        // opens the menu.
        if (is("MainScreen")) {
            key(-7);
        }
        waitFor(() -> is("MainMenu"));
        choose(index);
    }

    /** The reader's page text, through key -11 and the message box it opens; back to the reader. */
    static String pageText() throws Exception {
        key(-11);
        waitFor(() -> is("TextInputScreen"));
        String text = ((TextBox) current()).getString();
        back();
        waitFor(() -> is("MainMenu"));
        choose(1);
        waitFor(() -> is("EbookCanvas"));
        // Drops the byte order mark the text may start with.
        return text.replace("\uFEFF", "");
    }

    /** The painted screen as RGB values, row by row. */
    static int[] screen() throws Exception {
        // The screen is painted at 176 by 220.
        Image image = Image.createImage(176, 220);
        display().paint(image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, so values compare with 0xRRGGBB colours.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Calls a public method of the running MainScreen; unchecked, so waitFor's conditions can call it. */
    static Object player(String method) {
        try {
            // The midlet's mainScreen field. It is read by reflection because the emulator loads
            // the app's own classes.
            Object screen = field(midlet(), "mainScreen");
            return screen.getClass().getMethod(method).invoke(screen);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** The selected rows of each choice group of the current form, one string per group. */
    static String choices() {
        Form form = (Form) current();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            ChoiceGroup group = (ChoiceGroup) form.get(i);
            for (int j = 0; j < group.size(); j++) {
                sb.append(group.isSelected(j) ? '1' : '0');
            }
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Exits through the menu, so the app saves its state. */
    static void exit() throws Exception {
        menu(6);
        waitFor(() -> midlet() == null || !midlet().getClass().getName().equals("elsarex.ElsaRex"));
    }

    /** Starts the app again in a new JVM on the same user.home and returns what it printed. */
    static String restart() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + HOME, "-Djava.awt.headless=true", "-Drestart=1",
                "-Dsun.reflect.inflationThreshold=2147483647",
                "elsarex.AppDriver").redirectErrorStream(true).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        // Reads until the child exits. stderr comes in the same stream.
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        p.waitFor();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** The restarted app: its reader's auto exit, menu, settings and reader page, each on a line of its own. */
    public static void main(String[] args) throws Exception {
        try {
            start();
            // Each line has its own prefix, so a test can find it in the output.
            System.out.println("TIMEOUT " + field(field(midlet(), "lyricPageScreen"), "timeoutSec"));
            key(-7);
            waitFor(() -> is("MainMenu"));
            System.out.println("MENU " + String.join("|", rows()));
            choose(4);
            waitFor(() -> is("SettingsForm"));
            System.out.println("SETTINGS " + choices());
            back();
            waitFor(() -> is("MainScreen"));
            menu(1);
            waitFor(() -> is("EbookCanvas"));
            System.out.println("PAGE " + pageText().replace('\n', '|'));
            exit();
        } finally {
            // Exit even on failure, so the child ends and restart's read returns.
            System.exit(0);
        }
    }
}
