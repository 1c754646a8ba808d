/*
 * Runs AudioTest through its static main, then finds the shown AudioTest frame, reads its private
 * clip and button fields by reflection, and fires button actions on the event thread. Standard
 * output is swapped for an in-memory stream before each test and restored after it, so assertions
 * compare exact printed text. Each test writes its own short silent WAV into a temporary folder.
 * Teardown closes any loaded clip and disposes every frame, so a later test's window() does not
 * find an earlier test's window.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.sound.sampled.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/*
 * Desc: Starts AudioTest as main does, presses its buttons and reads what it prints
*/

public class AudioTestTest
{

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects everything printed during a test; tests reset it between steps so an assertion sees
   * only what was printed since.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private PrintStream console;

  @Before
  public void captureOut()
  {
    // Kept so teardown can put the real console back.
    console = System.out;
    // Autoflush means each println reaches the buffer at once.
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void closeWindows() throws Exception
  {
    System.setOut(console);
    for (Frame frame : Frame.getFrames())
    {
      // Closing the clip releases its audio line. A frame whose load failed has a null clip and is
      // only disposed.
      if (frame instanceof AudioTest && clip(frame) != null)
        clip(frame).close();
      frame.dispose();
    }
  }

  @Test
  public void withoutExactlyOneArgumentPrintsUsageAndOpensNoWindow()
  {
    AudioTest.main(new String[0]);

    // The expected "\n" holds only where the platform line separator is a newline, since println
    // writes that separator.
    assertEquals("Usage:  AudioTest audioFileName\n", out.toString());
    assertNull(window());
  }

  @Test
  public void opensWindowAndLoadsSignedPcmAsItIs() throws Exception
  {
    AudioTest.main(new String[] {wav(true, 16)});

    Frame window = window();
    assertEquals("Audio Test Program", window.getTitle());
    assertEquals(new Dimension(400, 100), window.getSize());
    String labels = "";
    // The cast assumes every top-level component is a Button, read in the order they were added.
    for (Component c : window.getComponents())
      labels += ((Button) c).getLabel() + " ";
    assertEquals("Play Loop Stop ", labels);

    // Signed 16-bit little-endian input is kept as written, so the clip stays little-endian.
    AudioFormat af = clip(window).getFormat();
    assertEquals(16, af.getSampleSizeInBits());
    assertFalse(af.isBigEndian());
  }

  @Test
  public void convertsOtherEncodingsToSignedBigEndianTwiceAsWide() throws Exception
  {
    // Unsigned 8-bit input is expected to come back as 16-bit signed big-endian, which gives a
    // frame size of 2 bytes for mono.
    AudioTest.main(new String[] {wav(false, 8)});

    AudioFormat af = clip(window()).getFormat();
    assertEquals(AudioFormat.Encoding.PCM_SIGNED, af.getEncoding());
    assertEquals(16, af.getSampleSizeInBits());
    assertEquals(2, af.getFrameSize());
    assertTrue(af.isBigEndian());
  }

  @Test
  public void unreadableAndMissingFilesPrintTheirMessagesAndStillOpen() throws Exception
  {
    File junk = tmp.newFile();
    Files.writeString(junk.toPath(), "not audio");
    AudioTest.main(new String[] {junk.getPath()});
    assertEquals("Error: Unsupported\n", out.toString());
    assertNull(clip(window()));
    // Disposing stops isShowing matching, so the next main call's window is the one window()
    // returns.
    window().dispose();

    out.reset();
    AudioTest.main(new String[] {new File(tmp.getRoot(), "missing.wav").getPath()});
    assertNull(clip(window()));
    press("play"); press("loop"); press("stop");    // with no clip, each press only prints
    assertEquals("Error in Audio stuff\nclicked PLAY button: \nclicked LOOP button\n"
        + "clicked STOP button\n", out.toString());
  }

  @Test
  public void playRestartsTheClipFromItsStart() throws Exception
  {
    AudioTest.main(new String[] {wav(true, 16)});
    Clip clip = clip(window());
    // where a play ends; started from here, the clip would not run
    clip.setFramePosition(clip.getFrameLength());

    press("play");

    // "NOT active" is printed because the clip is not running when play is pressed.
    assertEquals("clicked PLAY button: \nclip is NOT active \n", out.toString());
    assertTrue(becomesRunning(clip));
  }

  @Test
  public void loopKeepsPlayingPastTheClipsEnd() throws Exception
  {
    AudioTest.main(new String[] {wav(false, 8)});
    Clip clip = clip(window());

    press("loop");

    assertEquals("clicked LOOP button\n", out.toString());
    assertTrue(becomesRunning(clip));
    Thread.sleep(1500);    // a single play of the quarter second would have ended
    assertTrue(clip.isRunning());
  }

  @Test
  public void stopHaltsTheLoopAndRewinds() throws Exception
  {
    AudioTest.main(new String[] {wav(true, 16)});
    Clip clip = clip(window());
    press("loop");
    assertTrue(becomesRunning(clip));
    out.reset();

    press("stop");

    assertEquals("clicked STOP button\n", out.toString());
    assertFalse(clip.isRunning());
    // Stop must also rewind to frame 0, not just halt.
    assertEquals(0, clip.getFramePosition());
  }

  // A quarter second of silence, 8000 Hz mono, written as a WAV file
  private String wav(boolean signed, int bits) throws Exception
  {
    // Mono little-endian at 8000 Hz. 2000 frames make 0.25 s of zero bytes: 4000 bytes for 16
    // bits, 2000 for 8.
    AudioFormat af = new AudioFormat(8000, bits, 1, signed, false);
    File file = tmp.newFile();
    AudioSystem.write(new AudioInputStream(
        new ByteArrayInputStream(new byte[2000 * bits / 8]), af, 2000),
        AudioFileFormat.Type.WAVE, file);
    return file.getPath();
  }

  private Frame window()
  {
    for (Frame frame : Frame.getFrames())
      if (frame instanceof AudioTest && frame.isShowing())
        return frame;
    return null;
  }

  private Object field(Frame window, String name) throws Exception
  {
    Field f = AudioTest.class.getDeclaredField(name);
    // The fields are private, so access must be opened first.
    f.setAccessible(true);
    return f.get(window);
  }

  private Clip clip(Frame window) throws Exception
  {
    return (Clip) field(window, "clip");
  }

  // Clicks the window's button on the event thread, as a mouse click would
  private void press(String name) throws Exception
  {
    Button button = (Button) field(window(), name);
    // invokeAndWait blocks until the listener returns, so all of the press's output is in the
    // buffer when press ends.
    EventQueue.invokeAndWait(() -> button.dispatchEvent(
        new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
  }

  private boolean becomesRunning(Clip clip) throws Exception
  {
    // Clip start is asynchronous, so this polls up to 1000 times, 5 ms apart, giving roughly five
    // seconds before reporting failure.
    for (int i = 0; i < 1000; i++)
    {
      if (clip.isRunning())
        return true;
      Thread.sleep(5);
    }
    return false;
  }

}
