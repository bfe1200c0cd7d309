package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Произвольный программный компонент.
 * Реализует понятие виджета.
 */
public abstract class Widget {
	/**
	 * Задача, с которой был создан компонент (для перерисовки).
	 */
	protected Action owner;

	/**
	 * Признак того, что элемент видим.
	 */
	protected boolean visible = true;

	/**
	 * Координата слева экрана.
	 */
	protected int left;

	/**
	 * Координата сверху от экрана.
	 */
	protected int top;

	/**
	 * Ширина виджета.
	 */
	protected int width;

	/**
	 * Высота виджета.
	 */
	protected int height;

	
	/**
	 * Возвращает координату верха.
	 */
	public final int getTop() {
		return top;
	}

	/**
	 * Возвращает вычисленную высоту.
	 */
	public final int getHeight() {
		return height;
	} // getHeight()

	abstract public void setSize( int width, int maxHeight );

	/**
	 * Обрабатывает событие.
	 */
	abstract public void handleEvent( Object command, Object params );

	public void setPosition( int left, int top ) {
		this.left = left;
		this.top = top;
	} // setPosition()

	/**
	 * Рисует компонент.
	 * 
	 * @param g
	 */
	abstract public void paint( Graphics g );

	public boolean isFocusable() {
		// программное определение фокуса
		return false;
	} // isFocusable()

	public void setSelected( boolean selection ) {
		// у программного определения фокуса нет изменяемых атрибутов
	} // setSelected()

	public final boolean isVisible() {
		return visible;
	} // isVisible()

	protected final void requestRepaint() {
		if ( owner != null ) {
			TaskQueue.enqueueTimed( owner, this, 0 );
		}
	}
}
