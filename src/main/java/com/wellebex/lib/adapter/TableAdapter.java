/*
 * Contract for a table's size, column titles, cell text, row and column highlights and which cells
 * are enabled.
 */
package com.wellebex.lib.adapter;

public interface TableAdapter {

	int getColumns();

	int getRows();

	CharSequence getTitle(int column);

	CharSequence getValue(int row, int column);

	int getColumnHighlight(int column);

	int getRowHighlight(int row);

	boolean isCellEnable(int row, int column);
}
