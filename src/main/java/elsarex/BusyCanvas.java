/*
 * Shows an animated wait screen while a subclass does background work. The constructor starts two
 * threads: a worker that calls performWork whenever busyState is non-zero, and a RepaintThread
 * that repaints about every 200 ms while the canvas is shown. showNotify and hideNotify turn
 * repainting on and off, setBusyState starts or ends the work, and stopRunning ends both loops.
 */
package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BusyCanvas extends Canvas implements Runnable{
	private Thread worker;
	private int screenWidth;
	private int screenHeight;
	private Image waitIcon;
	private RepaintThread repaintThread;
	private String waitMessage;
	private int frameIndex;
	private volatile boolean paused;
	private volatile boolean running;
	private volatile int busyState;
	private String dotFrames[];
	private long frameDelay;

	public BusyCanvas(){
		waitMessage=LocalizedStrings.waitText;
		dotFrames=new String[5];
		busyState=0;
		running=false;
		worker=new Thread(this);
		frameDelay=300;
		frameIndex=0;
		dotFrames[0]=".";
		dotFrames[1]="..";
	 	dotFrames[2]="...";
	 	dotFrames[3]="....";
	 	dotFrames[4]=".....";
  	repaintThread=new RepaintThread(this);
  	paused=true;
		setFullScreenMode(true);
		// The size is read once, after full-screen mode is set, and every later paint reuses it.
		screenWidth=getWidth();
		screenHeight=getHeight();
		try{
			// If the image cannot be loaded, waitIcon stays null and paint uses the dot animation
			// instead.
			waitIcon=Image.createImage("/icons/wait.png");
		}
		catch(Exception e){
		
		}
		running=true;
		worker.start();
	  repaintThread.active=true;
		repaintThread.start();
	}
	private static class RepaintThread extends Thread{
		private final BusyCanvas canvas;
    public volatile boolean active;
    
    private RepaintThread(BusyCanvas canvas){
      this.canvas=canvas;
    }
    public void run(){
    	try{
      	while(active){
	      	if(!canvas.paused){
							canvas.repaint();
							canvas.serviceRepaints();
        	}
        	sleep(200);
      	}
      }
      catch(InterruptedException ie){}
    }
  }

	public int getBusyState(){
		return busyState;
	}
	protected void hideNotify(){
		paused=true;
	}
	protected void paint(Graphics g){
		if(waitIcon!=null){
  		// The icon is a strip of five equal frames side by side. With a 100-pixel strip and
  		// frameIndex 2, frameW is 20 and the image is drawn 40 pixels left of xofs, so only the
  		// third frame shows through the clip.
  		int frameW=waitIcon.getWidth()/5;
  		int frameH=waitIcon.getHeight();
  		int h=(frameH<24?24:frameH);
			int textWidth=g.getFont().stringWidth(waitMessage);
			int xofs=(screenWidth-frameW-12-textWidth)/2;
			int yofs=(screenHeight-h)/2;		
			g.setColor(0xffffff);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.setClip(xofs,yofs,frameW,frameH);
			g.drawImage(waitIcon,xofs-frameW*frameIndex,yofs,Graphics.TOP|Graphics.LEFT);
			g.setClip(0,0,screenWidth,screenHeight);
			g.setColor(0);
			g.drawString(waitMessage,xofs+frameW+12,(screenHeight-14)/2,Graphics.TOP|Graphics.LEFT);
		}
		else{
			// The width is measured with the longest dot string, so the white box fits every frame
			// and the text start does not move.
			String waitFrame=waitMessage+dotFrames[dotFrames.length-1];
			int textWidth=g.getFont().stringWidth(waitFrame);
			g.setColor(0xffffff);
			g.fillRect(screenWidth/2-textWidth/2-5,screenHeight/2-12,textWidth+10,24);
			g.setColor(0);
			g.drawString(waitMessage+dotFrames[frameIndex],screenWidth/2-textWidth/2,screenHeight/2-7,Graphics.TOP|Graphics.LEFT);
		}
		frameIndex=(frameIndex+1)%5;
	}
	public void stopRunning(){
		running=false;
	  repaintThread.active=false;
	}
	public void run(){
		while(running){
			try{
				// performWork runs again on each pass while busyState stays non-zero; the loop
				// sleeps only in state 0.
				if(busyState!=0){
					performWork();
				}
				else
					Thread.sleep(frameDelay);
			}
			catch(InterruptedException ie){
			}
		}
	}
	public abstract void performWork();
	public void setBusyState(int state){
		busyState=state;
	}
	protected void showNotify(){
		frameIndex=0;
		paused=false;
	}
}
