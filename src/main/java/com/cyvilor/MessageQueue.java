/*
 * Provides a first-in, first-out queue built as a singly linked list: pushes append at tail and
 * pops remove from head. The two pointers are kept consistent, so both are null exactly when the
 * queue is empty. add and addLast are aliases for PushMessage, and poll is an alias for
 * PopMessage.
 */
package com.cyvilor;

public class MessageQueue<T>
{
	//******************************************************************
	// QueueData 를 정의한다.
	//******************************************************************
	private class QueueData
	{
		T data; // 저장되는 데이터
		QueueData next; // 다음 노드 지정을 위한 링크
	}
	//******************************************************************
	
	
	//******************************************************************
	// head와 tail를 정의한다.
	//******************************************************************
	private QueueData head = null; // 큐의 시작
	private QueueData tail = null; // 큐의 마지막 노드
	//******************************************************************
	
	public void addLast(T msg)
	{
		PushMessage(msg);
	}

	public void add(T msg)
	{
		PushMessage(msg);
	}

	public void PushMessage(T msg)
	{
		QueueData oldtail = tail; // 새 노드가 추가되기 전, 큐의 마지막 노드를 oldtail에 지정
		tail = new QueueData(); // 새 노드 생성
		tail.data = msg; // 새 노드에 데이터를 입력
		tail.next = null; // 새 노드는 다음 노드가 없음
		
		if( head == null ) // 처음 추가하는 경우, 큐의 시작노드가 없는 경우
		{
			head = tail; // 처음 추가하는 노드가 head가 된다.
		}
		else
		{
			oldtail.next = tail; // 이전에 생성된 노드가 새 노드를 가리키게 함.
		}
	}
	
	public T poll()
	{
		return PopMessage();
	}

	public T PopMessage()
	{
		// Returns null on an empty queue, so a stored null element looks the same as emptiness;
		// use isEmpty to tell them apart. Example: after pushing A then B, two pops return A then
		// B and leave head and tail null.
		T result = null; // 데이터 T형 선언
		
		if( head != null )
		{
			result = head.data; // head가 가리키는 노드의 데이터 저장(Queue의 가장 앞에 노드)
			head = head.next; // head가 다음 노드를 가리키도록 함.
			
			if( head == null ) // Queue가 비어있는 경우
				tail = null; // tail을 null로 지정(head가 null이므로 tail도 null로 초기화)
		}
		
		return result; // 저장했던 Queue의 가장 앞 노드 데이터를 return함.
	}
	
	// Queue가 비어있는 경우
	public boolean isEmpty()
	{
		return head == null;
	}
	
	// Queue의 Data전체를 비운다.
	public void clear()
	{
		while(isEmpty() == false)
		{
			PopMessage();
		}
	}

}
