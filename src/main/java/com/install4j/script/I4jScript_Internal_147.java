/*
 * Adds defaults to an existing hinclient.config.properties in the content directory. If the key
 * hinclient.imapproxy.port is absent, it sets that port to 5020, sets four veka flags and rewrites
 * the whole file with a header comment. When the key is present the file is left untouched. A
 * missing file makes the FileInputStream constructor throw out of the method.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class I4jScript_Internal_147 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    String contentDir = (String)context.getVariable("sys.contentDir");
    
    File configPropsFile = new File(contentDir, "hinclient.config.properties");
    Properties configProps = new Properties();
    
    FileInputStream in = new FileInputStream(configPropsFile);
    
    configProps.load(in);
    in.close();
    
    // The port key alone decides the change. A file that has the port but lacks the veka keys
    // stays as it is, and a file without the port has any existing veka values overwritten.
    if (!configProps.containsKey("hinclient.imapproxy.port")) {
      configProps.setProperty("hinclient.imapproxy.port", "5020");
      configProps.setProperty("veka.active", "true");
      configProps.setProperty("veka.iccsn.autopaste.active", "true");
      configProps.setProperty("veka.iccsn.autopaste.addnewline", "false");
      configProps.setProperty("veka.iccsn.autopaste.aeskulapmode", "false");
      
      FileOutputStream out = new FileOutputStream(configPropsFile);
      // store writes every property again, so comments in the original file are lost and key order
      // can change, since Properties is hash-based.
      configProps.store(out, "[installer] Added IMAP proxy port and veka properties");
      out.close();
    } 
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
