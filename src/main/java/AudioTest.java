/*
 * Plays one audio file through a small AWT window with Play, Loop and Stop buttons. The
 * constructor decodes the file, converting any encoding other than signed PCM to signed PCM, and
 * loads it whole into a Clip held in a field. A single listener class, with one instance per
 * button, compares the event source with each button and drives that shared clip. If loading
 * failed the clip is null and each button only prints its message.
 */
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/*
 * Desc: This program tests the javax.sound package
*/
   
class AudioTest extends Frame 
{

  private Button play, loop, stop;
  private Clip clip;

  public static void main(String args[])
  {

     // Exactly one argument, the audio file path, is accepted; any other count prints the usage
     // line.
     if(args.length == 1)
     {
        new AudioTest(args[0]).show();
     }
     else
       System.out.println("Usage:" + 
         "  AudioTest audioFileName");

  }  // main

  public AudioTest(String audioFileName)
  {

    setSize(400,100);
    setTitle("Audio Test Program");
    setLayout(new GridLayout(1,3));

     play = new Button("Play");
     add(play);
     play.addActionListener(new ButtonListener());

     loop = new Button("Loop");
     add(loop);
     loop.addActionListener(new ButtonListener());

     stop = new Button("Stop");
     add(stop); 
     stop.addActionListener(new ButtonListener());

     try 
     {
        AudioInputStream audioInputStream = 
          AudioSystem.getAudioInputStream(
                new File(audioFileName));

        AudioFormat af = 
         audioInputStream.getFormat();

        if (af.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) 
        {
           // The new format keeps rate, channels and frame rate but doubles sample and frame size;
           // for example, an 8-bit mono file with 1-byte frames becomes 16-bit samples in 2-byte
           // frames.
           af = new AudioFormat
             (AudioFormat.Encoding.PCM_SIGNED,
             af.getSampleRate(), 
             af.getSampleSizeInBits() * 2,
             af.getChannels(), 
             af.getFrameSize() * 2,
             af.getFrameRate(), true);        // big endian

           audioInputStream = 
             AudioSystem.getAudioInputStream
                 (af, audioInputStream);
        }
 
        // Set up the line
        DataLine.Info info = new DataLine.Info
              (  Clip.class, 
                 audioInputStream.getFormat(), 
                 ((int)audioInputStream.
                           getFrameLength() *
                  af.getFrameSize())  );
 
        // The requested Clip uses the stream's current format, with a buffer of frame length times
        // the frame size of af, which is the doubled size when conversion happened.
        clip = (Clip) AudioSystem.getLine(info);
        clip.open(audioInputStream);
        // Opening the clip reads the stream's audio data into it, so the stream is no longer
        // needed.
        audioInputStream.close();
     } 

     catch (UnsupportedAudioFileException e) 
     {
        System.out.println("Error: Unsupported");
     } 

     catch (Exception e) 
     {
       System.out.println("Error in Audio stuff");
       // With a null clip every button handler returns right after printing.
       clip = null;
     }

  }


  private class ButtonListener 
                implements ActionListener
  {

     public void actionPerformed(ActionEvent evt)
     {

        if(evt.getSource() == play)
        {
          System.out.println("clicked PLAY button: ");
          if(clip == null) return;
          if(clip.isActive())
             System.out.println("clip is active ");
          else
             System.out.println("clip is " + 
                           "NOT active ");

          // Stopping, flushing and rewinding first makes Play restart from the beginning even
          // while the clip is already playing or looping.
          clip.stop();
          clip.flush();
          clip.setFramePosition(0);
          clip.start();
        }
        else if(evt.getSource() == loop)
        {
          System.out.println("clicked LOOP button");
          if(clip == null) return;

          clip.stop();
          clip.flush();
          clip.setFramePosition(0);
          clip.loop(Clip.LOOP_CONTINUOUSLY);
        }
        else if(evt.getSource() == stop)
        {
          System.out.println("clicked STOP button");
          if(clip == null) return;

          clip.stop();
          clip.flush();
          // Rewinding after stopping means the next Play or Loop starts at frame zero.
          clip.setFramePosition(0);
        }

     }   // actionPerformed

  }   // class ButtonListener

}
