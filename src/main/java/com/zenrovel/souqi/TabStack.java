/*
 * A last-in-first-out stack of strings kept in an ArrayList whose last element is the top; popSome
 * unwinds to an earlier entry, like going back a page.
 */
package com.zenrovel.souqi;

import java.util.ArrayList;

public class TabStack {

	/*
	 *堆栈  
	 */
	private ArrayList<String> stack = new ArrayList<String>();//定义对象  

	public boolean isEmpty() {
		return stack == null || stack.size() == 0;
	}

	public void push(String object) {
		stack.add(object);//入对，在末尾入入  
	}

	/**
	 * Popping an empty stack throws, because index -1 is passed to remove.
	 */
	public void pop() {

		int lastIndex = stack.size() - 1;
		stack.remove(lastIndex);
	}
	
	public int size(){
		return stack.size();
	}
	
	public int indexOf(String object){
		return stack.indexOf(object);
	}

	/*
	 * 弹出object之后的所有元素，如上一页
	 */
	public void popSome(String object){
		// Uses the first occurrence; with [A, B, C, D] and B, C and D are removed, leaving B on
		// top.
		int index = stack.indexOf(object);
		int i = stack.size() - 1;
		
		if (index == -1) {
			return;
		} else {
			while( i != index){
				stack.remove(i);
				i--;
			}
			return;
		}
	}
}
