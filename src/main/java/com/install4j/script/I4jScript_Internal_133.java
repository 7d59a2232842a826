/*
 * Collects the path of hinclient.exe inside each subdirectory of versions under the content
 * directory, and of versions under APPDATA/HIN/HIN Client. It stores them as a File array in
 * ADDITIONAL_LAUNCHERS. The executables themselves are not checked for existence; only the parent
 * must be a directory.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class I4jScript_Internal_133 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    // The variable is reset to an empty array first, so an exception later in the method leaves it
    // empty rather than holding an earlier list.
    context.setVariable("ADDITIONAL_LAUNCHERS", new File[0]);
    
    List<File> additionalLaunchers = new ArrayList<File>();
    
    String versions = "versions";
    String clientName = "hinclient.exe";
    
    File installDir = new File((String)context.getVariable("sys.contentDir"));
    File versionsDir = new File(installDir, versions);
    
    // listFiles returns null when the directory is missing or unreadable, so that case adds
    // nothing. The directory is listed again for the loop.
    if (versionsDir.listFiles() != null)
      for (File f : versionsDir.listFiles()) {
        if (f.isDirectory()) {
          // A subdirectory named 1.2 yields versions/1.2/hinclient.exe under the content
          // directory.
          additionalLaunchers.add(new File(f, clientName));
        }
      }  
    String appDataPath = System.getenv("APPDATA");
    
    // Without an APPDATA environment variable, only the content directory is scanned.
    if (appDataPath != null) {
      File appDataVersionsDir = new File(new File(new File(appDataPath, "HIN"), "HIN Client"), versions);
      
      if (appDataVersionsDir.listFiles() != null) {
        for (File f : appDataVersionsDir.listFiles()) {
          if (f.isDirectory()) {
            additionalLaunchers.add(new File(f, clientName));
          }
        } 
      }
    } 
    
    // Entries from the content directory come first, then those from APPDATA, each in the order
    // listFiles returned them, which File does not define.
    context.setVariable("ADDITIONAL_LAUNCHERS", additionalLaunchers.<File>toArray(new File[additionalLaunchers.size()]));
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
