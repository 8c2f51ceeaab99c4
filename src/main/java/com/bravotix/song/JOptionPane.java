/*
 * Empty public class whose only member is a no-argument constructor.
 */
package com.bravotix.song;

public class JOptionPane{
public JOptionPane(){
}
}
