package uk.co.peldevik.chopshop.state.management;

/**
 * This class is an abstract class for containing a game state.
 */
public abstract class State
{
}
