package oracle.viz.iview.util;

import java.util.ArrayList;

/** A reader/writer synchronization mechanism.  Any thread that wants to
 *  read must first obtain a read lock via obtainReadLock(); any thread that
 *  wants to modify must first obtain a write lock via obtainWriteLock().
 *  Callers should observe the following usage pattern:
 *  if (lock.hasReadLock())
 *  	.... // do readers stuff
 *  else if (lock.hasWriteLock())
 *           .... // do readers and writers stuff
 *  else
 *  {
 *       // We have no locks of either type.  Obtain a read lock.
 *       lock.obtainReadLock();
 *           .... // do readers stuff
 *       lock.releaseReadLock();
 *   }
 *
 *   The upgradeReadToWriteLock() and downgradeWriteToReadLock() methods
 * are intended for certain rare cases that require this functionality.
 */

public class ReadWriteLock
{
    private Object id;
    protected int numReadLocks, numWriteLocks;
    protected ArrayList readLockThreads;
    protected Object writeLockThread;

	public ReadWriteLock(Object id)
	{
		this.id          = id;
		numReadLocks     = 0;
		numWriteLocks    = 0;
		readLockThreads  = new ArrayList();
	}


	public Object getId()
	{
		return id;
	}


	public synchronized void obtainReadLock()
	{
		// Readers wait only while a writer holds the lock; pending writers get no priority, so a
		// steady run of readers can hold writers off.
		while (numWriteLocks != 0)
		{
			try{wait();}
			catch(InterruptedException ie){
			}
		}
		numReadLocks++;
		// Each grant adds one entry for the thread, so a thread reading twice appears twice and
		// must release twice.
		readLockThreads.add(Thread.currentThread());
	}


	public synchronized void obtainWriteLock()
	{
		// A writer needs the lock wholly free, including from its own read lock; calling this
		// while holding a read lock waits forever, which is why upgradeReadToWriteLock exists.
		while (numReadLocks != 0 || numWriteLocks != 0)
		{
			try{wait();}
			catch(InterruptedException ie){
			}
		}
		numWriteLocks++;
		writeLockThread = Thread.currentThread();
	}


	public synchronized void releaseReadLock()
	{
		numReadLocks--;
		// Removes one entry for the calling thread; if that thread holds no read lock, indexOf
		// gives -1 and remove throws.
		readLockThreads.remove(readLockThreads.indexOf(Thread.currentThread()));
		// Wakes a single waiter, enough because only writers wait on readers and one writer at a
		// time can go in.
		notify();
	}


	public synchronized void releaseWriteLock()
	{
		numWriteLocks--;
		writeLockThread = null;
		// Wakes every waiter, since any number of waiting readers can go in together once the
		// writer leaves.
		notifyAll();
	}


	/**
	 * The read lock is dropped before waiting, so another writer may get in between and the data
	 * read before may have changed by the time this returns.
	 */
	public synchronized void upgradeReadToWriteLock()
	{
		numReadLocks--;
		// Release read lock
		readLockThreads.remove(readLockThreads.indexOf(Thread.currentThread()));
		while (numReadLocks != 0 || numWriteLocks != 0)
		{
			try{wait();}
			catch(InterruptedException ie){
			}
		}
		numWriteLocks++;
		writeLockThread = Thread.currentThread();
	}


	public synchronized void downgradeWriteToReadLock()
	{
		numWriteLocks--;
		writeLockThread = null;
		while (numWriteLocks != 0)
		{
			try{wait();}
			catch(InterruptedException ie){
			}
		}
		numReadLocks++;
		readLockThreads.add(Thread.currentThread());
		// Other readers blocked on the released write lock can go in alongside the new read lock.
		notifyAll();
	}


	public String toString()
	{
		return new StringBuffer("ReadWriteLock('").append(id.toString()).
					append("')").toString();
	}


	/**
	 * Counts only the calling thread's read locks, not all holders.
	 */
	public synchronized int getNumReadLocks()
	{
		Object curThread = Thread.currentThread();
		int numThreads = 0;
		for (int i = 0; i < readLockThreads.size(); i++)
		{
			if (readLockThreads.get(i) == curThread)
				numThreads++;
		}
		return numThreads;
	}

	/** Whether the current thread holds the write lock */
	public synchronized boolean hasWriteLock()
	{
		if (writeLockThread == null)
			return false;
		return writeLockThread.equals(Thread.currentThread());
	}

	/** Whether the current thread holds a read lock */
	public synchronized boolean hasReadLock()
	{
		return readLockThreads.contains(Thread.currentThread());
	}

} // class ReadWriteLock
