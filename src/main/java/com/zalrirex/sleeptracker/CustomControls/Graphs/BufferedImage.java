/*
 * Declares an empty class that holds no state or behaviour.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

public class BufferedImage
{
}
