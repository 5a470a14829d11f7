package aj

interface DataSubject<T>

class DefaultDataSubject<T> : DataSubject<T>
