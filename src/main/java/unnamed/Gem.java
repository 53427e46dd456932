/*
 * Represents one gem: its kind, grid cell, pixel position and the flags the board uses while
 * matching. moveTo sets a target cell and direction; advance is then called each frame to step the
 * pixel position toward it, updating the logical column or row only on landing. paint erases the
 * previous pixel rectangle and draws the current image. The board drives matching through mark,
 * clearCheck and makeSpecial.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//宝石类
public final class Gem {
    //所属棋盘
    public  Board  board = new Board();
	/**
	 * passMark holds the board's matchPass from when the gem became a bomb; -1 means it never did.
	 */
	public int column, row,passMark=-1;
	//公有当前宝石的像素位置和移动方向
	public int pixelX,pixelY,prevX,prevY;
	public int moveDir;
    //当前的状态
    public boolean special, marked, pendingCheck; 
    //行动完成为真
    public boolean arrived = false; 
	//私有目标位置变量，用于最终停留的位置
	private int targetCol, targetRow;
	//公有整形参数，用于保存该颗宝石的种类
	public int kind;
	
	public Gem(int column, int row, int kind){
		//构造函数初始化代码
		this.column = column;
		this.row = row;
		pixelX  = toPixelX(column);
		pixelY = toPixelY(row);
		targetCol = column;
		targetRow = row;
		prevX = pixelX;
		prevY = pixelY;
		this.kind = kind;
		special = false;
		// A new gem starts flagged so the next match check includes it.
		this.pendingCheck = true;
		marked = false;
        // Registers the gem in the Board created by its own field initialiser, a separate grid
        // from the one the caller stores it in.
        board.setGem(this,column, row);
	}
	
	public final void updatePosition(){
		pixelX = toPixelX(column);
		pixelY = toPixelY(row);
	}
	
	
	public final void paint(Graphics g){
		//清除方块屏幕上原来的位置的残影
		if (!BrickGameCanvas.swapPending){
			g.setColor(0);
			// Clips start at boardY and are shortened by the overhang, so a gem still above the
			// board is drawn only from the board's top edge down; a gem 20 pixels above boardY
			// gets a clip cellSize - 20 high.
			g.setClip(prevX,prevY<BrickGameCanvas.boardY?BrickGameCanvas.boardY:prevY,BrickGameCanvas.cellSize,prevY<BrickGameCanvas.boardY?BrickGameCanvas.cellSize-(BrickGameCanvas.boardY-prevY):BrickGameCanvas.cellSize);
			g.fillRect(prevX,prevY<BrickGameCanvas.boardY?BrickGameCanvas.boardY:prevY,BrickGameCanvas.cellSize,prevY<BrickGameCanvas.boardY?BrickGameCanvas.cellSize-(BrickGameCanvas.boardY-prevY):BrickGameCanvas.cellSize);
		}
		//裁剪屏幕，只绘制当前区域（用该方块的最新位置）
		g.setClip(pixelX,pixelY<BrickGameCanvas.boardY?BrickGameCanvas.boardY:pixelY,BrickGameCanvas.cellSize,pixelY<BrickGameCanvas.boardY?BrickGameCanvas.cellSize-(BrickGameCanvas.boardY-pixelY):BrickGameCanvas.cellSize);
		//绘制当前宝石
		if (!special){
			g.drawImage(BrickGameCanvas.brickImages[kind], pixelX, pixelY, 0);
		}else{
			
			g.drawImage(BrickGameCanvas.bombImages[kind], pixelX, pixelY, 0);

		}
	}
	
	public final void moveTo(int col, int row) {
        this.pendingCheck = true;
        this.arrived = false;
        this.targetCol = col;
        this.targetRow = row;
        // 3 is left, 4 right, 1 up, 2 down. The row tests run last, so vertical wins when both
        // axes change; when neither changes moveDir is kept, which is why callers set moveDir = 2
        // themselves.
        if (col < this.column) {
            this.moveDir = 3;
        }
        if (col > this.column) {
            this.moveDir = 4;
        }
        if (row < this.row) {
            this.moveDir = 1;
        }
        if (row > this.row) {
            this.moveDir = 2;
        }
    }
    

	private static int toPixelX(int col){
		return col*BrickGameCanvas.cellSize+BrickGameCanvas.boardX;
	}
	
	private static int toPixelY(int row){
		return row*BrickGameCanvas.cellSize+BrickGameCanvas.boardY;
	}
	
	public final boolean advance(int basicSpeed){

		boolean done= false;
		prevX = pixelX;
		prevY = pixelY;
		//判断当前宝石是否已到达目标位置
		if (pixelX == (targetCol*BrickGameCanvas.cellSize+BrickGameCanvas.boardX) && pixelY == (targetRow*BrickGameCanvas.cellSize+BrickGameCanvas.boardY)){
			arrived = true;
			done = arrived;
		}
		
		switch (moveDir){
		//根据行或列坐标判断当前坐标是否大于目标坐标，是的话就往方向移动
		case 1: //上
			if (pixelY > targetRow*BrickGameCanvas.cellSize+BrickGameCanvas.boardY && pixelY > (targetRow*BrickGameCanvas.cellSize+BrickGameCanvas.boardY+basicSpeed)){
				pixelY = pixelY - basicSpeed;
			}else{
				row = targetRow;
				pixelY = toPixelY(row);
			}
			break;
		case 2: //下
			if (pixelY < targetRow*BrickGameCanvas.cellSize+BrickGameCanvas.boardY && pixelY < (targetRow*BrickGameCanvas.cellSize+BrickGameCanvas.boardY-basicSpeed)){
                pixelY = pixelY + basicSpeed;
			}else{
				row = targetRow;
				pixelY = toPixelY(row);
			}
			break;
		case 3: //左
			if (pixelX > targetCol*BrickGameCanvas.cellSize+BrickGameCanvas.boardX && pixelX > (targetCol*BrickGameCanvas.cellSize+BrickGameCanvas.boardX+basicSpeed)){
				pixelX = pixelX - basicSpeed;
			}else{
				column = targetCol;
				pixelX = toPixelX(column);
			}
			break;
		case 4: //右
			if (pixelX < targetCol*BrickGameCanvas.cellSize+BrickGameCanvas.boardX && pixelX < (targetCol*BrickGameCanvas.cellSize+BrickGameCanvas.boardX-basicSpeed)){
                pixelX = pixelX + basicSpeed;
			}else{
				column = targetCol;
				pixelX = toPixelX(column);
			}
			break;
		
		}
		return done;
	}
	//设置当前宝石保存在数组中的位置
	public final void setPosition(int column, int row){
		this.column = column;
		this.row = row;
	}
	//标记当前宝石待消除
	public final void mark(){
		this.marked = true;
	}
	//设置当前宝石匹配标记值为0
	public final void clearCheck(){
		pendingCheck = false;
	}
	//超级宝石接口
	public final void makeSpecial(){
		marked = false;
		special=true;
		System.out.println("变炸弹了！！！！！");
	}
}
