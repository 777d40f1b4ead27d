package com.belmenix.vizualizer;

import com.lorrivel.Logger;

/**
 * Hands each pendingData buffer to the listener once, then clears it. The Thread object in
 * feederThread serves as the wait monitor.
 */
class FeederRunnable implements Runnable
{
	final StatefulDataFeeder feeder;

	FeederRunnable(StatefulDataFeeder feeder)
	{
		super();
		this.feeder = feeder;
	}

	@Override
	public void run()
	{
		Logger.debug("StatefulDataFeeder", "FeederThread id " + this.toString() + " STARTING!!!");

		while (true)
		{
			synchronized (feeder.feederThread)
			{
				// Clearing feederThread under threadLock lets startFeederThread create a
				// replacement.
				if (Thread.interrupted())
				{
					synchronized (feeder.threadLock)
					{
						feeder.feederThread = null;
					}
					break;
				}

				try
				{
					// Data set while this thread was outside the monitor is taken without waiting.
					if (feeder.pendingData == null) feeder.feederThread.wait(1000000L);
				}
				catch (InterruptedException e)
				{
					// Restored so the check above clears feederThread before leaving.
					Thread.currentThread().interrupt();
					continue;
				}

				// dispatch data
				if (feeder.pendingData != null)
				{
					if (feeder.listener != null)
					{
						feeder.listener.updateSpectrum(feeder.pendingData);
					}
				}

				// mark this buffer as processed
				feeder.pendingData = null;
			}
		}
	}
}
