-- The wizard restores into the schema public.
DROP TABLE IF EXISTS public.orders;
