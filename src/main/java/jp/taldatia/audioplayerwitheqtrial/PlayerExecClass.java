/*
 * A first-in, first-out queue of player commands. A caller gets an empty command from getNew,
 * fills it and adds it, and the consumer takes commands oldest first.
 */
package jp.taldatia.audioplayerwitheqtrial;

import java.util.ArrayList;

//
//	Player command queue (first in, first out)
//

class PlayerExecClass {
	class PlayerCmdClass
	{
		public int Keycode= 0;
		public int SongID= -1;
		public int SongTimePos= 0;
		public boolean SongForPrev= false;
	}

	private ArrayList<PlayerCmdClass> commands = null;

	public PlayerCmdClass getNew() {
		return new PlayerCmdClass();
	}

	public boolean add(PlayerCmdClass pc) {
		boolean rtn= false;
		if( commands== null)
		{
			commands = new ArrayList<PlayerCmdClass>();
			if(commands== null) return rtn;
		}

		rtn = commands.add(pc);
		return rtn;
	}

	/**
	 * Returns null if nothing was ever added or the queue is empty, so callers must check for
	 * null.
	 */
	public PlayerCmdClass getFirstAndRemove()  {
		PlayerCmdClass rtn= null;
		if( commands!= null)
		{
			int cnt= commands.size();
			if( cnt> 0)
			{
				rtn= commands.get(0);
				commands.remove(0);
			}
		}

		return rtn;
	}
}
