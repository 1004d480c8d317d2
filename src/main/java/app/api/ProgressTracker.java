package app.api;

/**
 * Accumulates progress steps and reports the whole-number progress to the
 * tile under the owner unit.
 */
public class ProgressTracker implements Sink {
	private MovableUnit owner;
	private GameBoard factory;
	/**
	 * Starts at -1 so the first report, of 0, gets through.
	 */
	private float incomplete = -1f;
	private float buffer = 0f;
	private GameObject last = null;

	public ProgressTracker(MovableUnit owner, GameBoard factory) {
		this.owner = owner;
		this.factory = factory;
	}

	/**
	 * Looked up once and cached; a null result is looked up again on the next call.
	 */
	private GameObject getTile() {
		if (last == null)
			last = factory.hitTestUnit(owner.column, owner.row, null);
		return last;
	}

	@Override
	public void accept(Object data) {
		advance((Float) data);
	}

	/**
	 * Reports the rounded total reached before this step, so the first call reports 0. For
	 * example, steps 0.6 then 0.8 report 0, then round(0.6) = 1.
	 */
	public void advance(Float step) {
		buffer += step;
		// report the value reached before this step
		int rounded = Math.round(buffer - step);
		if (incomplete >= rounded) {
			return;
		}
		incomplete = rounded;
		factory.setProgress(getTile(), rounded);
	}
}
