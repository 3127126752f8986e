/*
 * Mutable package-private holder; each float stays 0 until it is assigned.
 */
package com.solbevio.algorithm;

/**
 * The five numbers of a "1:a,b,c,d,e" segment entry.
 */
final class SegmentCoefficients {
    float a;
    float b;
    float c;
    float d;
    float e;
}
