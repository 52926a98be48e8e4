package app.lottery.filter;

import f.a.a.e_2;

import java.util.List;

public interface LotteryStore {

	void setLastUpdate(e_2 lastUpdate, Lottery2 lottery);

	Ticket[] getCollections(Lottery2 lottery);

	void addCollection(Ticket collection);

	void saveDrawings(List<Drawing> drawings);

	Drawing[] getDrawings(Lottery2 lottery);

	void setPreference(Class<?> klazz, String property);

}
