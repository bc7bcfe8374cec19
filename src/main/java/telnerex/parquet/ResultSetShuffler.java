/*
 * Lets the generic Shuffler permute one column of a block of rows. Subscripts are row indexes, so
 * exchange swaps only the cell at columnSubscript between two rows, and the other columns stay in
 * place. An empty block gives a maximum subscript of -1. setBlock lets one instance be reused for
 * each new block.
 */
package telnerex.parquet;

import telnerex.datamasking.Shuffler;

import java.util.ArrayList;

import utilities.SystemOut;

class ResultSetShuffler extends Shuffler {

	protected ArrayList<Object []> block;
	protected int columnSubscript;
	
	public ArrayList<Object[]> getBlock() {
		return block;
	}

	public void setBlock(ArrayList<Object[]> block) {
		this.block = block;
	}

	public ResultSetShuffler(ArrayList<Object []> block, int columnSubscript, boolean hardCodedSeed) {
		super(hardCodedSeed);
		this.block = block;
		this.columnSubscript = columnSubscript;
	}
	
	@Override
	protected int getMaxSubscript() {
		return block.size()-1;
	}

	@Override
	protected void exchange(int i, int j) {
		Object obj = block.get(i)[columnSubscript];
		block.get(i)[columnSubscript] = block.get(j)[columnSubscript];
		block.get(j)[columnSubscript] = obj;
	}

	@Override
	protected void print() {		
		SystemOut.println("ResultSetShuffler print is not implemented");
	}

}
