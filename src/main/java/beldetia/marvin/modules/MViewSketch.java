/*
 * Manages one lazily created sketch window per view of a molecule container, driven entirely
 * through process. A MolContainer must arrive first to size the per-view array. Integer keys then
 * open or unlock one view's sketch, a Boolean locks or unlocks all of them, and "destroy" releases
 * them and drops the array.
 */
package beldetia.marvin.modules;

import unnamed.Exporter;
import unnamed.MolContainer;
import unnamed.QueryHost;

public class MViewSketch extends Exporter {
	
	private QueryHost[] sketches;
	private MolContainer viewer;

	@Override
	public Object process(Object data) {
		if (data instanceof MolContainer) {
			viewer = (MolContainer) data;
			sketches = new QueryHost[viewer.getViewCount()];

		} else if (data instanceof Integer) {
			int key = ((Integer) data).intValue();
			if (viewer.isNew(key)) {
				// A new view loads the molecule named -key-1, so key 2 loads "-3".
				String name = String.valueOf(-key - 1);
				viewer.loadMolecule(name);
			}
			viewer.setViewMode(0, key);
			synchronized(this) {
				if (sketches[key] == null) {
					sketches[key] = new QueryHost(viewer, key);
					sketches[key].setOwner(viewer.getOwner());
					sketches[key].setMolecule(viewer.getMolecule(key), 0L);
					sketches[key].init();

					sketches[key].setOwner(null);
					sketches[key].open();
				}
				sketches[key].setLocked(false);
			}
		} else if (data instanceof Boolean) {
			boolean b = ((Boolean) data).booleanValue();
			synchronized(this) {
				for (int i = 0; i < sketches.length; i++) {
					if (sketches[i] != null) {
						sketches[i].setLocked(b);
					}
				}
			}
		} else if (data.equals("destroy")) {
			synchronized(this) {
				for (int i = 0; i < sketches.length; i++) {
					if (sketches[i] != null) {
						sketches[i].destroy();
					}
				}
			}
			sketches = null;
		}
		return null;
	}
}
