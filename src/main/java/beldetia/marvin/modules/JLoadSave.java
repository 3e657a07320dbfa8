/*
 * Loads and saves molecules through Swing file dialogs, keeping the current file, the last
 * directory and an output format across calls. process dispatches on its input. A Component
 * becomes the dialogs' parent. The string "file" returns the current file. A Vector carries a
 * command at element 0 ("open", "saveas" or "save") and, for saving, the molecule at element 1.
 * Opening records the file and its detected format. "saveas" settles a file name and format, then
 * rewrites the command to "save" and recurses. "save" falls back to "saveas" when no file is set
 * yet.
 */
package beldetia.marvin.modules;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import unnamed.Exporter;
import unnamed.Molecule;
import unnamed.MoleculeInput;
import unnamed.MoleculeReader;
import unnamed.ReaderFactory;

/**
 * This class is for loading and saving
 * molecular structures.
 */
public class JLoadSave extends Exporter {
  private Component parentComponent;
  private File currentFile, currentDirectory;
  /**
   * Format name passed to Molecule.toFormat on save; set from the format detected on open or
   * chosen on save as, and used to preselect the chooser's filter.
   */
  private String outputFormat;

  /**
   * When reading user.dir throws SecurityException, currentDirectory stays null and the chooser
   * opens in its default directory.
   */
  public JLoadSave() {
    try {
      currentDirectory = new File(System.getProperty("user.dir"));
    }
    catch (SecurityException se) {}
  }

  /**
   * Returns the read Molecule for a successful "open", currentFile for "file", and null in every
   * other case, including a cancelled dialog or an error already shown to the user.
   */
  public Object process(Object obj) {
    if (obj instanceof Component) {
      parentComponent = (Component)obj;
    }
    else if (obj.equals("file")) {
      return currentFile;
    }
    else if (obj instanceof Vector) {
      Vector v = (Vector)obj;
      if (v.elementAt(0).equals("open")) {
        // open document
        JFileChooser jfc = createFileChooser(false);
        if (jfc.showOpenDialog(parentComponent) == JFileChooser.APPROVE_OPTION) {

          // get file and update current directory
          File file = jfc.getSelectedFile();
          updateCurrentDirectory(file);

          // try to read molecule
          Molecule m = new Molecule();
          MoleculeReader reader;
          String format;
          try {
            // The format is taken from the input before the reader is created; an IOException from
            // either step is reported as an import failure.
            MoleculeInput input = new MoleculeInput(new FileInputStream(file));
            format = input.getFormat();
            reader = ReaderFactory.createReader(input);
          }
          catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(
              parentComponent, "File "+file.getName()+" not found",
              "File not found", JOptionPane.ERROR_MESSAGE);
            return null;
          }
          catch (IOException e) {
            JOptionPane.showMessageDialog(
              parentComponent, "Cannot import file "+file.getName(),
              "Cannot import file", JOptionPane.ERROR_MESSAGE);
            return null;
          }
          try {
            reader.readMolecule(m);
          }
          catch (IOException ioe) {
            JOptionPane.showMessageDialog(
              parentComponent, "Cannot read file "+file.getName(),
              "Read error", JOptionPane.ERROR_MESSAGE);
            return null;
          }

          currentFile = file;
          // the format of the read file becomes the output format
          if (format != null) {
            outputFormat = format;
          }
          return m;

        }
      }
      else if (v.elementAt(0).equals("saveas")) {
        // save as
        JFileChooser jfc = createFileChooser(true);
        if (jfc.showSaveDialog(parentComponent) == JFileChooser.APPROVE_OPTION) {
          // Kept so the current file can be restored if no output format can be determined.
          File previousFile = currentFile;
          currentFile = jfc.getSelectedFile();
          if (currentFile != null) {
            String format = outputFormat;
            updateCurrentDirectory(currentFile);

            // file extension
            String extension = currentFile.getName().toLowerCase();
            int i = extension.lastIndexOf('.');
            extension = (i != -1) ? extension.substring(i+1) : null;

            // choosed filter
            FileFilter ff = jfc.getFileFilter();
            MolFileFilter filter = null;
            if (ff instanceof MolFileFilter) {
              filter = (MolFileFilter)ff;
              // filter overrides output format
              format = filter.getFormat();
              if (extension == null) {
                // so does extension
                extension = filter.getExtension();
                // With a molecule filter chosen and no extension typed, the filter's extension is
                // appended, so "out" becomes "out.<ext>" and extension is no longer null.
                currentFile = new File(currentFile.getPath()+'.'+extension);
              }
            }

            // if no extension, add the output format as extension
            if (extension == null) {
              if (format != null) {
                // Reached only when no molecule filter was chosen and the name has no dot; the
                // format name itself becomes the extension, e.g. "out" with format "sybyl" gives
                // "out.sybyl".
                currentFile = new File(currentFile.getPath()+'.'+format);
              }
            }
            // else check it out
            else {
              // When a molecule filter accepts the name, the filter's format stands. Otherwise the
              // extension decides, inside a do-while(false) used only so that break can leave the
              // block early.
              if (filter == null || !filter.accept(currentFile)) {
                // try to decide on the output format
                // based on file extension
                do {
                  // sybyl output with mol extension is kept
                  if (format != null) {
                    if (format.equals("sybyl") && extension.equals("mol")) {
                      break;
                    }
                  }
                  // match file writer formats
                  format = null;
                  // Example: "x.xyz" with the accept-all filter gives format "xyz". "x.smi"
                  // matches nothing here and is mapped below to "smiles". "x.txt" ends with format
                  // null and an error.
                  for (StringTokenizer st =
                    new StringTokenizer("cml csmol mol pov smiles sybyl xyz");
                  st.hasMoreTokens();) {
                    if (st.nextToken().equals(extension)) {
                      format = extension; break;
                    }
                  }

                } while (false);

                // try to fit for our own formats
                if (format == null) {
                  if (extension.equals("smi")) {
                    format = "smiles";
                  }
                  else if (extension.equals("syb")) {
                    format = "sybyl";
                  }
                }
              }
            }

            // so?
            if (format == null) {
              JOptionPane.showMessageDialog (
                null, "Cannot determine output" +
                " format from extension for file " +
                currentFile.getName(), "Unknown output file format",
                JOptionPane.ERROR_MESSAGE);
              // The failed name is dropped so a later save still targets the previous file.
              currentFile = previousFile;
              return null;
            }
            // outputFormat must be set before recursing, because the save branch writes with it.
            // The recursion also rewrites element 0 of the caller's Vector to "save".
            outputFormat = format;

            // so save as
            v.setElementAt("save", 0); process(v);
          }
        }
      }
      else if (v.elementAt(0).equals("save")) {
        // save
        File file = currentFile;
        if (file != null) {
          // Requires element 1 to be a Molecule; the whole text is built before the file is
          // opened.
          String cdata = ((Molecule)v.elementAt(1)).toFormat(outputFormat);
          FileWriter fw = null;
          try {
            String lineSeparator = System.getProperty("line.separator");
            fw = new FileWriter(file);
            // Each '\n'-ended line is written with the platform line separator. "a\nb\n" gives "a"
            // and "b", with no extra empty line at the end. An empty string writes one separator.
            // Gzip bytes, one char a byte, are written as they are.
            if (outputFormat.equals("gz")) {
              fw.write(cdata);
            }
            else for (int start = 0;;) {
              int end = cdata.indexOf('\n', start);
              if (end == -1) {
                end = cdata.length();
              }
              fw.write(cdata.substring(start, end));
              fw.write(lineSeparator);
              // Example without a trailing newline: "a\nb" (length 3) writes "a", then start
              // becomes 2, writes "b", then start becomes 4 and the loop stops, giving the same
              // output as "a\nb\n".
              if ((start = end+1) >= cdata.length()) {
                break;
              }
            }
            fw.close();
          }
          catch (IOException ioe) {
            try { if (fw != null) fw.close(); } catch (IOException e) {}
            JOptionPane.showMessageDialog(
              null, "Cannot write file "+file.getName(),
              "Cannot write file", JOptionPane.ERROR_MESSAGE);
          }
        }
        else {
          // With no current file, save becomes save as, rewriting the caller's Vector command to
          // "saveas".
          v.setElementAt("saveas", 0); process(v);
        }
      }
    }
    return null;
  }

  private JFileChooser createFileChooser(boolean forOutput) {
    // Opens in the last used directory when one is known.
    JFileChooser jfc = (currentDirectory != null)?
      new JFileChooser(currentDirectory) :
      new JFileChooser();

    // Output offers three more formats than input: cml, pov and xyz can be written but are not
    // offered for reading.
    StringTokenizer st = new StringTokenizer(forOutput?
      "cml csmol gz mol pov smiles sybyl xyz":"csmol gz mol smiles sybyl",
      " ");
    // The accept-all filter is selected unless a filter matches outputFormat, so a save or open
    // after a first load starts on that file's format.
    FileFilter selectedFileFilter = jfc.getAcceptAllFileFilter();
    while (st.hasMoreTokens()) {
      String format = st.nextToken();
      MolFileFilter ff = new MolFileFilter(format);
      jfc.addChoosableFileFilter(ff);
      if (outputFormat != null) {
        if (outputFormat.equals(format)) {
          selectedFileFilter = ff;
        }
      }
    }
    jfc.setFileFilter(selectedFileFilter);
    return jfc;
  }

  /**
   * A directory becomes the current directory as is. For a file its parent is used; a name with no
   * parent leaves the current directory unchanged.
   */
  private void updateCurrentDirectory(File file) {
    if (file != null) {
      if (file.isDirectory()) {
        currentDirectory = file;
      }
      else {
        String s = file.getParent();
        if (s != null) {
          currentDirectory = new File(s);
        }
      }
    }
  }
}
