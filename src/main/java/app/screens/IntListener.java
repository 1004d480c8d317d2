package app.screens;

/** Интерфейс, описывающий событие выбора варианта меню*/
public interface IntListener {

	/**
	 * Receives the chosen menu option.
	 */
	public void onSelected(int option);
	 
}
