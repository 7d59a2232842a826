/*
 * Waits for a running client by taking an exclusive lock on hinclient.lock, in /tmp/ or in the
 * directory named by HIN_LOCK_DIR. It opens the file for read and write, then loops on tryLock,
 * showing the hinclient.running warning each time the lock is held elsewhere. Its finally block
 * releases the lock, closes the channel and deletes the file. The method returns true whether or
 * not the lock was obtained; failures are only logged.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class I4jScript_Internal_131 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    String lockDir = "/tmp/";
    
    String hinLockDir = System.getenv("HIN_LOCK_DIR");
    
    // The environment value replaces /tmp/ entirely: HIN_LOCK_DIR=/var/lock gives
    // /var/lock/hinclient.lock.
    if (hinLockDir != null) {
      lockDir = hinLockDir;
    }
    
    File lockFile = new File(lockDir, "hinclient.lock");
    FileLock lock = null;
    FileChannel channel = null;
    
    try {
      boolean retry = true;
      
      Util.logInfo(this, "Locking File " + lockFile.getAbsolutePath());
      // Mode rw creates the lock file when it does not exist. An exception here, such as one for a
      // missing directory, goes to the catch and still returns true.
      channel = (new RandomAccessFile(lockFile, "rw")).getChannel();
      // keep warning until the running client has released its lock
      while (retry) {
        // tryLock returns null while another process holds the lock, so the warning is shown and
        // the attempt repeated until it succeeds. In unattended or console mode it waits for the lock.
        lock = channel.tryLock();
        if (lock == null) {
          Util.showWarningMessage(context.getMessage("hinclient.running"));
          if (!context.isUnattended() && !context.isConsole()) {
            continue;
          }
          lock = channel.lock();
        } 
        // This is reached only once a lock is held, either from tryLock or from the blocking lock
        // call.
        retry = false;
      } 
      
      return true;
    } catch (Exception e) {
      Util.logError(this, "Could not acquire the lock");
      
      return true;
    } finally {
      // Release, close and delete run in this order on every path, including after the catch. The
      // lock is given up as soon as it is obtained, so it serves as a wait for the other holder,
      // not as a hold kept through the install.
      if (lock != null)
        try {
          lock.release();
        } catch (IOException e) {
          
          Util.logError(this, "Could not release the lock");
          Util.log(e);
        }  
      if (channel != null) {
        try {
          channel.close();
        } catch (IOException ex) {
          
          Util.logError(this, "Could not close the channel");
          Util.log(ex);
        } 
      }
      // The delete is attempted even when opening the channel failed, in which case the file may
      // not exist and the error is simply logged.
      if (!lockFile.delete())
        Util.logError(this, "Could not delete the lockfile");
    } 
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
