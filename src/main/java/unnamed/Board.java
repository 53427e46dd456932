/*
 * Holds a 7×7 grid of gems indexed [column][row] and runs the match-three cycle on it: filling,
 * finding runs of three or more, removing or exploding them, refilling columns and drawing the
 * result. reset fills the grid at random and, while starting is set, repeatedly clears runs and
 * refills without animation until a pass removes nothing. trySwap clears runs formed around two
 * swapped gems. paint advances falling gems each frame and calls checkStable once none is moving
 * and checkPending is set; removals leave null cells that paint animates, counts and scores.
 * findHint looks for a one-step move and shuffles the board when it finds none.
 */
package unnamed;

import com.veldazo.viewddp.GmMain;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Board {
    public Random random = new Random();
	//宝石数组
	public Gem grid[][];
	//每关可出现的宝石种类数
	public int[] gemKinds= {4,4,4,4,5,5,5,5,6,6,6};
	//水平与垂直方向连续相同宝石的计数
	public int hRun =0,vRun = 0;
	//水平与垂直连消的起点
	public int hStart,vStart;
	//消除动画的帧
	public int animFrame = 0;
	//每次消除的图标计数器 
	public int removedCount = 0;
	/**
	 * Set to 1 to make the next paint clear the whole board area in black; paint sets it back to
	 * 0.
	 */
	public int needRedraw = 0;
	//提示宝石的坐标
	public int hintCol = -1,hintRow = -1,hint2Col = -1,hint2Row = -1;
	//避免在一次消除动画过程中消除多方块的变量
	public int chainGuard = 0;
	//两两连消标记次数
	public int matchPass=0;
	//连续相同被打断的标记
	public boolean runBroken;
	/**
	 * starting makes dropColumn snap gems without animation and stops markMatches making bombs,
	 * until paint clears it after the first frame; settling drives the resolveMatches loop;
	 * checkPending asks paint to run checkStable once nothing moves; boardStable is set when a
	 * check finds no run.
	 */
	public boolean boardStable = false, starting = true, settling = true, checkPending = false;
	/**
	 * Set by findHint; while true, paint draws the hint frames on every frame.
	 */
	public boolean hintShown = false;
	
	public Board(){
		// Both dimensions are 7, so the code uses grid.length and grid[0].length interchangeably.
		grid = new Gem[7][7];
	}

	//设定数组中某个宝石                  通过数组下标放入宝石
	public final void setGem(Gem gem,int x,int y){
		grid[x][y]  = gem;
	}
    
	public final void reset() {
        int x, y, g;
        // The loop initialiser resets every counter and flag, then each cell gets a new gem whose
        // kind is drawn from the first gemKinds[level-1] kinds, so level 1 uses kinds 0 to 3.
        // Gem(y, x, …) stored at [y][x] keeps the gem's column and row equal to its grid index.
        for (x = 0, starting = true, removedCount = 0, hRun = 0, vRun = 0, hStart = 0, vStart = 0, animFrame = 0, needRedraw = 0, hintCol = 0, hintRow = 0, hint2Col = 0, hint2Row = 0, runBroken = false, boardStable = false, settling = true, checkPending = false, hintShown = false; x < this.grid[0].length; ++x) {
            for (y = 0; y < this.grid.length; ++y) {
                g = Math.abs(random.nextInt()) % this.gemKinds[BrickGameCanvas.level - 1];
                this.setGem(new Gem(y, x, g), y, x);
            }
        }
        // With starting still true, matches present in the random fill are cleared without
        // animation or bombs before the first frame.
        resolveMatches();
    }

    private void resolveMatches() {
        // Repeats until a pass removes nothing: each pass checks gems still flagged pendingCheck,
        // removes marked ones (which sets settling), and refills emptied columns, whose moved and
        // new gems are flagged for checking again.
        for (int x=0,y=0; this.settling;) {
        	this.settling = false;
        	for (x=0; x<this.grid.length; ++x) {
        		for (y=0; y<this.grid[0].length; ++y) {
            		if (this.grid[y][x].pendingCheck) {
                		this.markMatches(grid[y][x]);
                	}
            	}
        	}
            this.removeMarked();
            if (this.settling) {
            	this.refillColumns();
            }
            this.checkPending = false;
        }
    }
	public final Gem getGem(int x,int y){
		// Index order is [column][row], as in setGem.
		return  grid[x][y];
	}


	public final void shuffle() {
        int y,x,n,xx,yy;
        Gem[][] shuffled;
        int[][] s = new int[grid.length][grid[0].length];
        shuffled = new Gem[grid.length][grid[0].length];
        for (y=0; y<s.length; ++y) {
        	for (x=0; x<s[0].length; ++x) {
        		// Builds s as a random permutation of 1..49: a random start value is probed
        		// upward, wrapping from 50 back to 1, until it is not already used. Unfilled cells
        		// of s hold 0, which never matches since values start at 1.
        		n = Math.abs(random.nextInt()) % 49 + 1;
        		while (this.contains(n, s)) {
        			if (++n != 50) continue;
        			n -= 49;
        		}
        		s[x][y] = n;
        	}
        }
        for (y=0; y<s.length; ++y) {
        	for (x=0; x<s[0].length; ++x) {
        		// Value n picks the source cell at column (n-1)/7, row (n-1)%7; for example n = 10
        		// takes the gem from column 1, row 2.
        		xx = (s[x][y] - 1) / s[0].length;
        		yy = (s[x][y] - 1) % s[0].length;
        		shuffled[x][y] = grid[xx][yy];
        	}
        }
        for (y=0; y<s.length; ++y) {
        	for (x=0; x<s[0].length; ++x) {
        		grid[x][y] = shuffled[x][y];
        		// Each gem gets its new cell as target, is placed in pixels seven rows above it,
        		// then has its logical position set to the target and is forced to move down, so
        		// the whole board drops into place.
        		grid[x][y].moveTo(x, y);
        		grid[x][y].setPosition(x, y - s[0].length);
        		grid[x][y].updatePosition();
        		grid[x][y].setPosition(x, y);
        		grid[x][y].moveDir = 2;
        	}
        }
        // Once the drop finishes, paint runs checkStable on the shuffled board; needRedraw clears
        // the old image on the next frame.
        this.checkPending = true;
        this.needRedraw = 1;
    }

    private static boolean contains(int x, int[][] v) {
        // Returns true if x occurs anywhere in v; scanning continues after a hit.
        boolean c = false;
        for (int i = 0; i<v.length; ++i) {
        	for (int e=0; e<v[0].length; ++e) {
        		if (x != v[i][e]) continue;
        		c = true;
        	}
        }
        return c;
    }

    private void dropColumn(int column, int emptyRow) {
    	int k = 0;
    	Gem gem;
    	if (!this.starting) {
    		// Walks upward from the lowest empty row; k counts empty cells passed so far and each
    		// gem moves down by k. Example: empties at rows 3 and 5 give emptyRow 5; rows 4, 2, 1
    		// and 0 move to 5, 4, 3 and 2, and k ends at 2. The gem's own row field is left for
    		// advance to update when it lands.
    		for (int i = emptyRow; i >= 0; --i) {
                if (this.grid[column][i] != null) {
                	this.grid[column][i].moveTo(column, i + k);
                    this.grid[column][i + k] = this.grid[column][i];
                } else {
                	++k;
                }
            }
            // The top k rows get new random gems placed k rows higher in pixels and sent down, so
            // they fall in behind the moved ones; checkPending then asks paint to check once
            // everything has landed.
            for (int i = k - 1; i >= 0; --i) {
                int v = Math.abs(this.random.nextInt()) % this.gemKinds[BrickGameCanvas.level - 1];
                this.grid[column][i] = new Gem(column, i, v);
                this.grid[column][i].setPosition(column, i - k);
                this.grid[column][i].updatePosition();
                this.grid[column][i].setPosition(column, i);
                this.grid[column][i].moveTo(column, i);
                this.grid[column][i].moveDir = 2;
            }
            this.checkPending = true;
        } else {
            // While starting, moved gems are snapped to their new cell at once and new gems are
            // created in place, so nothing animates.
            for (int i = emptyRow; i >= 0; --i) {
                if (this.grid[column][i] != null) {
                    (gem = this.grid[column][i]).moveTo(column, i + k);
                    gem.setPosition(column, i + k);
                    gem.updatePosition();
                    this.setGem(gem, column, i + k);
                } else {
                    ++k;
                }
            }
            for (int i = k - 1; i >= 0; --i) {
                int v = Math.abs(this.random.nextInt()) % this.gemKinds[BrickGameCanvas.level - 1];
                this.grid[column][i] = new Gem(column, i, v);
            }
        }
    }

    public final void refillColumns() {
        // For each column, emptyRow ends at the lowest null cell (largest row index), where
        // dropColumn starts; any null also sets settling so resolveMatches runs another pass.
        for (int i = 0; i<this.grid[0].length; ++i) {
        	int emptyRow = -1;
        	for (int j = 0; j<this.grid.length; ++j) {
        		if (this.grid[i][j] == null) {
        			emptyRow = j;
        			this.settling = true;
                }
            }
            if (emptyRow == -1) {
                continue;
            }
            this.dropColumn(i, emptyRow);
        }
    }

    private void removeMarked(){
    	for (int i =0;i<grid.length;i++){
    		for (int j=0;j<grid[0].length;j++){
    			// Marked plain gems become null. A marked bomb explodes with its neighbours unless
    			// its passMark equals the current matchPass, which is how a bomb created in this
    			// pass survives its own run. Any marked gem sets settling.
    			if (grid[j][i]!=null&&grid[j][i].marked){
    				if(!grid[j][i].special){
    					grid[j][i] = null;
    				}else{
    					if(grid[j][i].passMark!=matchPass){
    						explodeAt(grid[j][i]);
    					}
    				}
    				settling = true;
    			}
    		}
    	}
    }

    private void checkStable() {
        boolean f = false;
        int x=0, y=0, stableCount=0;
        // Each check starts a new pass number, so bombs from earlier passes can be marked and
        // exploded while one made in this pass stays protected.
        matchPass++;
        for (; x<this.grid.length; ++x) {
        	for (y=0; y<this.grid[0].length; ++y) {
        		if (this.grid[y][x] != null && this.grid[y][x].pendingCheck) {
        			stableCount = this.markMatches(this.grid[y][x]);
        			// markMatches returns a count of equal adjacent pairs; more than 1 means at
        			// least three in a line.
        			if (stableCount <= 1) continue;
        			f = true;
        		}
        	}
        }
        this.checkPending = false;
        // Found runs are removed now; otherwise the board is recorded as stable.
        if (f) {
        	this.removeMarked();
        } else {
        	this.boardStable = true;
        }
    }

    private int markMatches(Gem gem) {
    	this.boardStable = false;
        int mark = 0;
        int x=0,y=0;
        int[] runs = new int[2];
    	this.hRun = 0;
    	this.vRun = 0;
        int countH = 0;
    	int countV = 0;
    	// Scans a window on the gem's row reaching two cells either side, clipped to the board:
    	// column 5 scans columns 3 to 6 and column 0 scans 0 to 2. countH skips the first cell so
    	// each step compares the pair (x-1, x).
    	int selectCol = gem.column - 2;
    	int startCol = (selectCol > 0) ? selectCol : 0;
    	int endCol = (gem.column + 2 >= this.grid[0].length) ? this.grid[0].length : (gem.column + 3);
    	for (x = startCol; x < endCol; ++x) {
    		if (++countH >= 2) {
    			Gem left = this.getGem(x - 1, gem.row);
    			Gem right = this.getGem(x, gem.row);
    			if (left != null && right != null) {
    				// hRun counts consecutive equal pairs; once it exceeds 1 there are three equal
    				// gems, and every cell from hStart to x is marked except a bomb made in this
    				// pass. Example: equal kinds at columns 2, 3 and 4 with the gem at 3 give hRun
    				// 2 at x = 4 and hStart = 4 - 2 = 2, so columns 2 to 4 are marked.
    				if (left.kind == right.kind) {
    					++this.hRun;
    					if (this.hRun > 1) {
    						this.hStart = right.column - this.hRun;
    						for (int i = this.hStart; i<=x; ++i) {
    							Gem tmp = this.getGem(i, gem.row);
    							if (!tmp.special || tmp.passMark != this.matchPass) {
    								tmp.mark();
    							}
    						}
    					}
    				} else {
    					this.runBroken = true;
    				}
    			}
    			if (mark < this.hRun)
    				mark = this.hRun;
    			// The run resets only after mark has recorded it, so mark keeps the longest run in
    			// the window; a pair with a null cell neither extends nor resets it.
    			if (this.runBroken) {
    				this.hRun = 0;
    				this.runBroken = false;
    			}
    		}
    	}
    	runs[0] = mark;
        // Fewer than two pairs is no run, so that direction counts as 0.
        if (runs[0] < 2) {
        	runs[0] = 0;
        }
        mark = 0;
        int selectRow = gem.row -2;
        int startRow = (selectRow > 0) ? selectRow : 0;
        int endRow = (gem.row + 2 >= this.grid.length) ? this.grid.length : (gem.row + 3);
        // Same scan down the gem's column, two rows either side.
        for (y = startRow; y < endRow; ++y) {
        	if (++countV >= 2) {
                Gem up = this.getGem(gem.column, y - 1);
                Gem cur = this.getGem(gem.column, y);
                if (up != null && cur != null) {
                	if (up.kind == cur.kind) {
                		++this.vRun;
                        if (this.vRun > 1) {
                        	this.vStart = cur.row - this.vRun;
                        	for (int i = this.vStart; i <= y; ++i) {
                        		Gem tmp;
                        		if (!(tmp = this.getGem(gem.column, i)).special || tmp.passMark != this.matchPass) {
                        			tmp.mark();
                                }
                             }
                         }
                    } else {
                    	this.runBroken = true;
                    }
                }
                if (mark < this.vRun) {
                	mark = this.vRun;
                }
                if (this.runBroken) {
                	this.vRun = 0;
                	this.runBroken = false;
                }
            }
        }
        runs[1] = mark;
        if (runs[1] < 2) {
        	runs[1] = 0;
        }
        // Under 2 means no run in either direction. Over 2 means four in a line (3 pairs) or two
        // crossing threes (2 + 2).
        if ((mark = runs[0] + runs[1]) < 2) {
        	gem.clearCheck();
        }

        // Such a gem becomes a bomb if it is not one already, play has started and the previous
        // call made no bomb; passMark keeps removeMarked from exploding it in this pass, and
        // removedCount counts it. Any call that makes no bomb clears chainGuard, so the guard
        // blocks only the next call.
        if (mark>2&&!starting&&chainGuard ==0&&!gem.special){
        	removedCount+=1;
        	chainGuard +=1;
            gem.passMark = matchPass;
            gem.makeSpecial();
            gem.clearCheck();
        }else{
        	chainGuard=0;
        	gem.clearCheck();
        }
        return mark;
    }
	public final boolean trySwap(Gem combine, Gem pick) {
		// Checks both swapped gems. markMatches marks cells at most two away from the checked gem
		// along its row or column, so the 5×5 window around each gem covers every mark that call
		// can set; plain marked gems there become null and marked bombs explode. Returns true if
		// either gem completed a run of three or more.
		boolean mark;int m1 = this.markMatches(combine)	, m2 = this.markMatches(pick), n;
        	int r1; int rc = ((n = combine.row - 2) > 0) ? n : 0;
           	int r2; int rm = (combine.row + 2 >= this.grid.length) ? this.grid.length : (combine.row + 3);
           	int c1;
           	int cs = ((n = combine.column - 2) > 0) ? n : 0;
           	int c2;
           	int ce = (combine.column + 2 >= this.grid[0].length) ? this.grid[0].length : (combine.column + 3);
           	if (mark = (m1 > 1)) {
           		for (r1 = rc; r1 < rm; ++r1) {
           			for (c1 = cs; c1 < ce; ++c1) {
           				Gem tmp;
           				if ((tmp = this.getGem(c1, r1)) != null && tmp.marked) {
           					if (!tmp.special) {
           						grid[tmp.column][tmp.row] = null;
           					} else {
           	            		this.explodeAt(tmp);
           	            	}
           	            }
           	        }
           	    }            	
           	}
           	if (m2 > 1) {
           		mark = true;
           		rc = ((n = pick.row - 2) > 0) ? n : 0;
              	rm = (pick.row + 2 >= this.grid.length) ? this.grid.length : (pick.row + 3);
              	cs = ((n = pick.column - 2) > 0) ? n : 0;
              	ce = (pick.column + 2 >= this.grid[0].length) ? this.grid[0].length : (pick.column + 3);
              	for (r2 = rc; r2 < rm; ++r2) {
              		for (c2 = cs; c2 < ce; ++c2) {
              			Gem tmp;
              			if ((tmp = this.getGem(c2, r2)) != null && tmp.marked) {
              				if (!tmp.special) {
              					grid[tmp.column][tmp.row] = null;
              				} else {
              				explodeAt(tmp);
              				}
              			}
              		}
              	}            	
           	}
           	return mark;
    }

	//炸掉宝石及其周围一圈，周围的超级宝石连锁爆炸
	private void explodeAt(Gem pick) {
        int r1, n;
        // Bounds clip the 3×3 block at the edges; for example row 6 covers rows 5 and 6.
        int rc = ((n = pick.row - 1) > 0) ? n : 0;
        int rs = (pick.row + 1 >= this.grid.length) ? this.grid.length : (pick.row + 2);
        int c1;
        int cc = ((n = pick.column - 1) > 0) ? n : 0;
        int cs = (pick.column + 1 >= this.grid[0].length) ? this.grid[0].length : (pick.column + 2);
        // The centre is nulled before neighbours are visited, so a chained explosion never returns
        // to it and the recursion ends.
        grid[pick.column][pick.row] = null;
        for (r1 = rc; r1 < rs; ++r1) {
            for (c1 = cc; c1 < cs; ++c1) {
            	if (grid[c1][r1] != null) {
            		if (grid[c1][r1].special) {
            			explodeAt(grid[c1][r1]);
            		} else {
            			grid[c1][r1] = null;
            		}
            	}
            }
        }
	}
	
	
		public final void findHint(){
		//有提示标志设定为否
		boolean haveHint = false;
		//遍历所有宝石，水平和垂直检查
		for (int i = 0;i<grid.length-2;i++)
			for (int j = 0 ; j<grid[0].length-2;j++){
			//水平检查获得表征信息
				int result[] = checkHorizontal(grid[j][i]);
				//找宝石水平移动提示
				if(haveHint = findSwapFor(result[0],result[1],grid[j][i])){
					hintShown = true;
					return;
				}
				//垂直检查获取信息
				int result2[] =  checkVertical(grid[j][i]);
				//找宝石垂直移动提示
				if (haveHint = findSwapFor(result2[0],result2[1],grid[j][i])){
					hintShown = true;
					return;
				}
			}
		//最后如果真没提示了安排洗牌
		if (!haveHint){
			shuffle();
		}
	}
	//检查水平消
	private int[] checkHorizontal(Gem g){
		// Returns a pattern code and kind for the gem and the two cells to its right: 1 when the
		// first two match, 2 when the last two do, 3 when the outer pair does, and 0 with kind -1
		// when none do. Later tests overwrite earlier ones, so three equal gems give 3.
		int bs =0,bk =-1;
		int row =g.row;
		//返回相同类别的宝石种类
		int k1 = grid[g.column][row].kind;
		int k2 = grid[g.column+1][row].kind;
		int k3 = grid[g.column+2][row].kind;
		if (k1==k2){
			bs =1;
			bk = k1;
		}
		if (k2==k3){
			bs =2;
			bk = k2;
		}
		if (k1==k3){
			bs =3;
			bk = k3;
		}
		return new int[]{bs,bk};
	}
	
	private int[] checkVertical(Gem g){
		// Same for the gem and the two cells below it, with codes 4, 5 and 6.
		int bs =0,bk =-1;
		//返回相同类别的宝石种类
		int column = g.column;
		int k1 = grid[column][g.row].kind;
		int k2 = grid[column][g.row+1].kind;
		int k3 = grid[column][g.row+2].kind;
		if (k1==k2){
			bs =4;
			bk = k1;
		}
		if (k2==k3){
			bs =5;
			bk = k2;
		}
		if (k1==k3){
			bs =6;
			bk = k3;
		}
		return new int[]{bs,bk};
	}
	//遍历周围提示
	private boolean findSwapFor(int where,int kind,Gem g){
		int col = g.column;
		int row = g.row;
		// Each case looks beside the one cell missing from the three for a gem of the pair's kind;
		// if found, it becomes the hint (hintCol, hintRow) and the cell it would move into becomes
		// (hint2Col, hint2Row). Example for case 1: kinds k, k, x at columns 2 to 4 of row 3 and
		// kind k at column 4, row 2 give a hint from (4,2) into (4,3).
		switch (where){
		case 0:
			break;
			//3种水平消获取周围信息
		case 1:
			if (grid[col+2][row-1>0?row-1:0].kind == kind){
				hintCol = col+2;
				hintRow = row-1;
				hint2Col = hintCol;
				hint2Row = row;
				return true;
			}
			if (grid[col+2][row+1].kind == kind){
				hintCol = col+2;
				hintRow = row+1;
				hint2Col = hintCol;
				hint2Row = row;
				return true;
			}
			break;
			
		case 2:
			if (grid[col][row-1>0?row-1:0].kind == kind){
				hintCol = col;
				hintRow = row-1;
				hint2Col = hintCol;
				hint2Row = row;
				return true;
			}
			if (grid[col][row+1].kind == kind){
				hintCol = col;
				hintRow = row+1;
				hint2Col = hintCol;
				hint2Row = row;
				return true;
			}
			break;
		case 3:
			if (grid[col+1][row-1>0?row-1:0].kind == kind){
				hintCol = col+1;
				hintRow = row-1;
				hint2Col = hintCol;
				hint2Row = row;
				return true;
			}
			if (grid[col+1][row+1].kind == kind){
				hintCol = col+1;
				hintRow = row+1;
				hint2Col = hintCol;
				hint2Row = row;
				return true;
			}
			break;
			//3种垂直消获取周围信息
		case 4:
			if (grid[col-1>0?col-1:0][row+2].kind == kind){
				hintCol = col-1;
				hintRow = row+2;
				hint2Col = col;
				hint2Row = hintRow;
				return true;
			}
			if (grid[col+1][row+2].kind == kind){
				hintCol = col+1;
				hintRow = row+2;
				hint2Col = col;
				hint2Row = hintRow;
				return true;
			}
			break;
		case 5:
			if (grid[col-1>0?col-1:0][row].kind == kind){
				hintCol = col-1;
				hintRow = row;
				hint2Col = col;
				hint2Row = hintRow;
				return true;
			}
			if (grid[col+1][row].kind == kind){
				hintCol = col+1;
				hintRow = row;
				hint2Col = col;
				hint2Row = hintRow;
				return true;
			}
			break;
		case 6:
			if (grid[col-1>0?col-1:0][row+1].kind == kind){
				hintCol = col-1;
				hintRow = row+1;
				hint2Col = col;
				hint2Row = hintRow;
				return true;
			}
			if (grid[col+1][row+1].kind == kind){
				hintCol = col+1;
				hintRow = row+1;
				hint2Col = col;
				hint2Row = hintRow;
				return true;
			}
			break;
			
		}
		return false;
	}
	//消除动画
	private void drawExplosion(Graphics g, int x, int y){
		// deleteIcon is a strip of cell-sized frames; frame animFrame starts at x = animFrame *
		// cellSize, so frame 3 starts at 171.
		g.setClip(x,y,BrickGameCanvas.cellSize,BrickGameCanvas.cellSize);
		g.drawRegion(BrickGameCanvas.deleteIcon, animFrame*BrickGameCanvas.cellSize, 0, BrickGameCanvas.cellSize, BrickGameCanvas.cellSize, 0, x, y, 0);
	}
					
	//提示绘制
	private static void drawHint(Graphics g, int x, int y){
		// Draws two nested one-pixel frames inset 1 and 2 pixels inside cell (x, y), clipped to
		// that cell.
		g.setClip(BrickGameCanvas.boardX+(x*BrickGameCanvas.cellSize),BrickGameCanvas.boardY+(y*BrickGameCanvas.cellSize),BrickGameCanvas.cellSize,BrickGameCanvas.cellSize);
		g.setColor(0xff00ff);
		g.drawRect(BrickGameCanvas.boardX+(x*BrickGameCanvas.cellSize)+1,BrickGameCanvas.boardY+(y*BrickGameCanvas.cellSize)+1,BrickGameCanvas.cellSize-2,BrickGameCanvas.cellSize-2);
		g.drawRect(BrickGameCanvas.boardX+(x*BrickGameCanvas.cellSize)+2,BrickGameCanvas.boardY+(y*BrickGameCanvas.cellSize)+2,BrickGameCanvas.cellSize-4,BrickGameCanvas.cellSize-4);
	}
	
	//用黑色擦除提示框
	public static void eraseHint(Graphics g, int x, int y){
		// Uses the same geometry as drawHint so the black frames cover the magenta ones exactly.
		g.setClip(BrickGameCanvas.boardX+(x*BrickGameCanvas.cellSize),BrickGameCanvas.boardY+(y*BrickGameCanvas.cellSize),BrickGameCanvas.cellSize,BrickGameCanvas.cellSize);
		g.setColor(0);
		g.drawRect(BrickGameCanvas.boardX+(x*BrickGameCanvas.cellSize)+1,BrickGameCanvas.boardY+(y*BrickGameCanvas.cellSize)+1,BrickGameCanvas.cellSize-2,BrickGameCanvas.cellSize-2);
		g.drawRect(BrickGameCanvas.boardX+(x*BrickGameCanvas.cellSize)+2,BrickGameCanvas.boardY+(y*BrickGameCanvas.cellSize)+2,BrickGameCanvas.cellSize-4,BrickGameCanvas.cellSize-4);
	}	
	
	//绘制相应标志值相应动画	
	public final void paint(Graphics g){
		//存放消去标志
		boolean isRemoved = false;
		//存放移动中的宝石个数
		int movingCount = 0;
		//刷新原棋盘
		if (needRedraw == 1){
			g.setColor(0);
			g.setClip(BrickGameCanvas.boardX,BrickGameCanvas.boardY,400,400);
			g.fillRect(BrickGameCanvas.boardX,BrickGameCanvas.boardY,400,400);
			needRedraw = 0;
		}
		for (int i = grid.length-1;i>=0;i--)
			for (int j = 0;j<grid[0].length;j++){
				//空位表示宝石已被消去
				if (grid[j][i] == null){
					isRemoved = true;
					// An empty cell shows explosion frames 0 to 4; on frame 5 it is filled black
					// and, after start-up, counted once in removedCount, since animFrame wraps to
					// 0 right after that frame.
					if (animFrame < 5){
						drawExplosion(g,BrickGameCanvas.boardX+(j*BrickGameCanvas.cellSize),BrickGameCanvas.boardY+(i*BrickGameCanvas.cellSize));
					}else{
						if (!starting){
							removedCount++;
						}
						g.setClip(BrickGameCanvas.boardX+(j*BrickGameCanvas.cellSize),BrickGameCanvas.boardY+(i*BrickGameCanvas.cellSize),BrickGameCanvas.cellSize,BrickGameCanvas.cellSize);
						g.setColor(0);
						g.fillRect(BrickGameCanvas.boardX+(j*BrickGameCanvas.cellSize),BrickGameCanvas.boardY+(i*BrickGameCanvas.cellSize),BrickGameCanvas.cellSize,BrickGameCanvas.cellSize);
					}
				}else{
					//未到达目标的宝石继续移动
					if (!grid[j][i].arrived && !BrickGameCanvas.swapPending){
						// Gems move 20 pixels per frame until they arrive; swapPending halts all
						// movement, and any gem still moving keeps checkStable from running this
						// frame.
						grid[j][i].advance(20);
						movingCount++;
					}

					// Repainted only when moved, under the current or previous cursor, dragged,
					// selected or a bomb; at start-up every gem is.
					if (starting ||grid[j][i].prevX != grid[j][i].pixelX || grid[j][i].prevY != grid[j][i].pixelY || (i == BrickGameCanvas.prevCursorRow && j == BrickGameCanvas.prevCursorCol)|| (i == BrickGameCanvas.cursorRow && j == BrickGameCanvas.cursorCol) || grid[j][i] == BrickGameCanvas.dragged || grid[j][i] == BrickGameCanvas.selected || grid[j][i].special == true){
						//重绘有变化的宝石
						grid[j][i].paint(g);	
					}
				
				}

			}
		//绘制提示宝石
		if (hintShown){
			drawHint(g,hintCol ,hintRow );
			drawHint(g,hint2Col ,hint2Row );
		}

		
		//宝石移动完成开始检查宝石是否消去
		if (movingCount == 0 && checkPending){
			// Runs are judged only on settled positions: nothing moved this frame and a check was
			// requested.
			checkStable();
		}
		
		//推进方块消去动画
		
		if (isRemoved){
			// animFrame advances only while a cell is empty. refillPending is true only on the
			// frame it wraps from 6 to 0.
			animFrame++;
			BrickGameCanvas.refillPending = false;
			if (animFrame == 6){
				animFrame = 0;
				//消去执行完
				BrickGameCanvas.refillPending = true;
			}
		}
		
		//根据消去颗数，将不同分数记入得分
		if (removedCount>=3){
			// Three gems score 45; larger counts score (n+10)*n/2*3 with integer division, so 4
			// gives 14*4/2*3 = 84 and 5 gives 75/2 = 37, times 3 = 111. A count below 3 is not
			// reset and carries into the next tally.
			switch (removedCount){
			case 3:
				BrickGameCanvas.gainedScore = 45;
				
				BrickGameCanvas.levelScore = BrickGameCanvas.levelScore + BrickGameCanvas.gainedScore;
				BrickGameCanvas.totalScore = BrickGameCanvas.totalScore + BrickGameCanvas.gainedScore;
				break;
			default:
				BrickGameCanvas.gainedScore = (removedCount+10)*removedCount/2*3;
				BrickGameCanvas.levelScore = BrickGameCanvas.levelScore +BrickGameCanvas.gainedScore;
				BrickGameCanvas.totalScore = BrickGameCanvas.totalScore + BrickGameCanvas.gainedScore;
				break;
			}
			// Each removed gem takes 1000 off elapsedMs, clamped at 0.
			BrickGameCanvas.elapsedMs -= removedCount*1000;
			if (BrickGameCanvas.elapsedMs <0){
				BrickGameCanvas.elapsedMs = 0;
			}
			removedCount = 0;
		}
		//如果达到了过关分数下关
		if (BrickGameCanvas.levelScore >= BrickGameCanvas.levelTargets[BrickGameCanvas.level-1] * 2 && animFrame == 0 ){
			GmMain.canvas.resetGame();
			BrickGameCanvas.nextLevel();
		}
		//游戏刚开始时只完成首次绘制
		if (starting){
			// After the first full paint, later drops animate, removals score and bombs can form.
			starting = false;
			boardStable = true;
		}
	}
}
