package beldetia.marvin.modules;

import java.util.Properties;

import unnamed.Exporter;
import unnamed.Host;
import unnamed.Model;
import unnamed.QueryController;

public class JMViewSketch extends Exporter { 
	private Model model;
  private QueryController[] sketches;
	
	public Object process(Object obj) {
    if (obj instanceof Model) {
      model = (Model)obj;
      // One sketcher slot per cell, created on demand. The array is sized once from the cell
      // count at this time.
      sketches = new QueryController[model.getCellCount()];
    }
    else if (obj instanceof Integer) {
      int index = ((Integer)obj).intValue();
      // The command is -index-1, so index 0 sends "-1" and index 2 sends "-3".
      if (model.needsUpdate(index)) model.processCommand(String.valueOf(-index-1));
      model.setCellState(0,index);
      // After "destroy" sketches is null, so a later Integer or Boolean input throws
      // NullPointerException.
      synchronized (sketches) {    
        if (sketches[index] == null) {
          sketches[index] = new QueryController(model,index,null);
          Properties props = ((Host)model).getParameters();
          // the sketchhelp setting is used as helpfile
          String file = props.getProperty("sketchhelp");
          if (file != null) props.put("helpfile",file);
          sketches[index].setParameters(props);
          sketches[index].setMolecule(
            model.getMolecule(index),0L);
          sketches[index].initComponents();
          sketches[index].initialize();        
          sketches[index].start();
        }
        sketches[index].setHidden(false);
      }
    }
    else if (obj instanceof Boolean) {
      boolean hide = ((Boolean)obj).booleanValue();
      synchronized (sketches) {    
        for (int i = 0; i < sketches.length; i++) {
          if (sketches[i] != null) sketches[i].setHidden(hide);
        }
      }
    }
    else if (obj.equals("destroy")) {
      synchronized (sketches) {    
        for (int i = 0; i < sketches.length; i++) {
          if (sketches[i] != null) sketches[i].destroy();
        }
      }
      sketches = null;
    }
    return null;
  }
}
